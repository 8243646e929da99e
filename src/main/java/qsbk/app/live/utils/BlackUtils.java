/*
 * Asks the user to confirm blocking a user, then sends a request that adds or removes that user
 * from the blacklist, depending on the user's current is_block flag. doBlack is the entry point,
 * and it calls doBlacklist only from the dialog's positive action. While the request runs, a
 * saving dialog is shown from onPreExecute and hidden again in onFinished. A successful response
 * updates the shared User object in place.
 */
package qsbk.app.live.utils;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;

/**
 * 黑名单相关{@link BlackUtils}
 */
public class BlackUtils {

    /**
     * Does nothing, and shows nothing, unless the activity and user are both non-null and someone
     * is logged in.
     */
    public static void doBlack(final BaseActivity activity, final User user) {
        if (activity != null && user != null && AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    // This is the only place a request is sent; the base positive-click handling
                    // runs first.
                    doBlacklist(activity, user);
                }
            };

            builder.message(activity.getString(R.string.blacklist_delete_hint))
                    .positiveAction(activity.getString(R.string.blacklist_add))
                    .negativeAction(activity.getString(R.string.setting_cancel));
            AppUtils.showDialogFragment(activity, builder);
        }
    }

    private static void doBlacklist(final BaseActivity activity, final User user) {
        // The direction is read once and captured as final, so the callbacks report the requested
        // action even though onSuccess later flips is_block. Example: is_block false gives
        // addToBlacklist true, which selects BLACKLIST_ADD and the add toast, and clears
        // is_follow.
        final boolean addToBlacklist = !user.is_block;
        // The URL template is filled with user.id, while the body parameters carry the origin and
        // origin id.
        String url = String.format(addToBlacklist ? UrlConstants.BLACKLIST_ADD : UrlConstants.BLACKLIST_DELETE, user.id);
        NetRequest.getInstance().post(url, new Callback() {
            @Override
            public void onPreExecute() {
                // Skips the dialog when the activity is finishing.
                if (activity != null && !activity.isFinishing()) {
                    if (addToBlacklist) {
                        activity.showSavingDialog(R.string.blacklist_add_processing);
                    } else {
                        activity.showSavingDialog(R.string.blacklist_delete_processing);
                    }
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("f_source", "" + user.getOrigin());
                params.put("f_uid", "" + user.getOriginId());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The flag is toggled rather than set from addToBlacklist, which gives the same
                // result only if is_block did not change while the request was in flight.
                user.is_block = !user.is_block;
                if (addToBlacklist) {
                    ToastUtil.Short(R.string.blacklist_add_success);
                    // Adding someone to the blacklist also clears the local follow flag.
                    user.is_follow = false;
                } else {
                    ToastUtil.Short(R.string.blacklist_delete_success);
                }
            }

            @Override
            public void onFinished() {
                // Uses the same finishing guard as onPreExecute before hiding the dialog.
                if (activity != null && !activity.isFinishing()) {
                    activity.hideSavingDialog();
                }
            }
        });
    }
}
