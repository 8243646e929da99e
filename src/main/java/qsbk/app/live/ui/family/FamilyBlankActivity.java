/*
 * Transparent gate screen that checks whether the current user may create a family and forwards
 * them. A user who is not logged in is sent to login and the screen closes. Otherwise it asks the
 * server through FAMILY_CREATE_APPLY. On success it opens FamilyCreateActivity and closes; on
 * failure it shows the server's message in a dialog that closes the screen when acknowledged.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.os.Bundle;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;

public class FamilyBlankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background keeps this screen from covering the caller, so only the
        // dialog or the next screen is seen.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        final User user = AppUtils.getInstance().getUserInfoProvider().getUser();
        // Both the login flag and a non-null user are required before the create check runs.
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin() || null == user) {
            // The request code reuses the constant from FamilyRankFragment so login results are
            // handled under the same code there.
            AppUtils.getInstance().getUserInfoProvider().toLogin(getActivity(), FamilyRankFragment.REQUEST_CODE_LOGIN);
            finish();
            return;
        }

        NetRequest.getInstance().get(UrlConstants.FAMILY_CREATE_APPLY, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                Intent intent = new Intent(getActivity(), FamilyCreateActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(int errCode, String result) {
                // The dialog is built as non-cancelable, so the positive button is its only exit;
                // finishing there keeps the empty screen from staying open behind it.
                SimpleDialog.Builder dialogBuilder = new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);

                        finish();
                    }
                };
                dialogBuilder.title(getString(R.string.family_warm_prompt)).message(result).positiveAction(getString(R.string.family_create_i_know)).setCancelable(false);
                AppUtils.showDialogFragment(getActivity(), dialogBuilder);
            }
        }, "FAMILY_CREATE_APPLY", true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
