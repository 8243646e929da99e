/*
 * Each button posts one of two codes, M or F, together with the user's source and id. The saving
 * dialog covers the request from start to end. Only a successful post updates the cached user and
 * moves on.
 */
package qsbk.app.live.ui;

import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;

/**
 * Asks the signed-in user for a gender, which a one-to-one call needs. Once the server has it, the
 * route in "next" is opened again with the "data" it was given, and this screen closes.
 */
@Route(path = ARouterConstants.Path.Live.GENDER_PICKER)
public class GenderPickerActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.live_gender_picker_activity;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.live_gender_picker_title));
        findViewById(R.id.btn_male).setOnClickListener(v -> pick("M"));
        findViewById(R.id.btn_female).setOnClickListener(v -> pick("F"));
    }

    @Override
    protected void initData() {
    }

    private void pick(final String gender) {
        NetRequest.getInstance().post(UrlConstants.USER_GENDER, new NetworkCallback() {
            @Override
            public void onPreExecute() {
                // Shown before the request starts and hidden again in onFinished.
                showSavingDialog(R.string.request_committing);
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("source", UserInfoProviderHelper.getUserOriginStr());
                params.put("source_id", UserInfoProviderHelper.getUserIdStr());
                params.put("gender", gender);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The cached user is changed only when one exists; either way the post itself has
                // already succeeded.
                User user = AppUtils.getInstance().getUserInfoProvider().getUser();
                if (user != null) {
                    user.gender = gender;
                    AppUtils.getInstance().getUserInfoProvider().setUser(user);
                }
                // Without "next", the screen only closes and returns to whatever opened it.
                String next = getIntent().getStringExtra("next");
                if (!TextUtils.isEmpty(next)) {
                    // The "data" extra is passed through unchanged, which may be null.
                    ARouter.getInstance().build(next)
                            .withSerializable("data", (Serializable) getIntent().getSerializableExtra("data"))
                            .navigation(GenderPickerActivity.this);
                }
                // Closes after navigating so the picker does not remain underneath; when the post
                // does not succeed, onSuccess never runs and the screen stays open for another
                // pick.
                finish();
            }

            @Override
            public void onFinished() {
                // Also runs after success, when the screen is already finishing.
                hideSavingDialog();
            }
        });
    }
}
