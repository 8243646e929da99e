/*
 * Collects a family name and badge from two text fields and, when the create button is tapped,
 * posts both to the family-create endpoint. A successful reply ends the screen. Input is checked
 * locally first, so no request goes out while either field is blank.
 */
package qsbk.app.live.ui.family;

import android.text.TextUtils;
import android.widget.EditText;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

/**
 * The create-family form: the name and badge typed are sent to FAMILY_CREATE; the screen closes
 * once the family exists, a refusal shows as a toast.
 */
public class FamilyCreateActivity extends BaseActivity {

    private EditText mName;
    private EditText mBadge;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_create;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.family_create));
        mName = findViewById(R.id.et_name);
        mBadge = findViewById(R.id.et_badge);
        findViewById(R.id.btn_create).setOnClickListener(v -> create());
    }

    @Override
    protected void initData() {
    }

    private void create() {
        // Both values are trimmed, so input of spaces alone counts as empty. For example, "  "
        // becomes "" and stops at the hint toast below.
        final String name = mName.getText().toString().trim();
        final String badge = mBadge.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(badge)) {
            ToastUtil.Short(R.string.family_create_hint);
            return;
        }
        // The values were captured as finals before the request, so getParams sends what was
        // checked even if the fields change while the request is in flight.
        NetRequest.getInstance().post(UrlConstants.FAMILY_CREATE, new Callback() {
            @Override
            public java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = new java.util.HashMap<>();
                params.put("name", name);
                params.put("badge", badge);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Short(R.string.family_create_success);
                // Only a success closes the screen; otherwise the form stays open with its input,
                // so it can be changed and sent again.
                finish();
            }
        }, "family_create");
    }
}
