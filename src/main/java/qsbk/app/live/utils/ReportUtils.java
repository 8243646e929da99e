/*
 * Lets a logged-in user report another user. doReport shows a dialog of reasons from a string
 * array, and picking one calls doRequestReport with that reason. doRequestReport posts the reason
 * with the reported user's and current user's origin and id to the live report endpoint. A saving
 * dialog is shown on the activity before the request and hidden in onFinished, and on success the
 * server's msg text is shown as a toast.
 */
package qsbk.app.live.utils;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

public class ReportUtils {

    public static void doReport(final BaseActivity activity, final User user){
        // A null activity or user, or a logged-out session, returns with no dialog and no
        // feedback.
        if(activity == null || user == null || !AppUtils.getInstance().getUserInfoProvider().isLogin()){
            return;
        }
        final String[] items = activity.getResources().getStringArray(R.array.live_report_types);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle(activity.getString(R.string.live_report_select_tips))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // The click hooks run before the report request is started.
                        Tracker.onClick(dialog, position);
                        VdsAgent.onClick(this, dialog, position);
                        // The displayed reason text itself is sent as c_content, so the array's
                        // wording is what the server receives.
                        final String content = items[position];
                        doRequestReport(activity, user, content);
                    }
                }
        ).setNegativeButton(activity.getString(R.string.setting_cancel), null).create();
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    public static void doRequestReport(final BaseActivity activity, final User user, final String content){
        // The last argument, "live_report", is the request's tag.
        NetRequest.getInstance().post(UrlConstants.LIVE_REPORT, new NetworkCallback() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                activity.showSavingDialog(R.string.share_report_processing);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                // optString gives "" when the response has no msg field.
                ToastUtil.Short(jo.optString("msg"));
            }

            @Override
            public void onFinished() {
                // Pairs with onPreExecute to take down the saving dialog shown there.
                activity.hideSavingDialog();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // s_ keys describe the reported user, and c_ keys the current user as read from
                // UserInfoProviderHelper.
                params.put("s_source", user.getOrigin() + "");
                params.put("s_uid", user.getOriginId() + "");
                params.put("c_source", UserInfoProviderHelper.getUserOriginStr());
                params.put("c_uid", UserInfoProviderHelper.getUserOriginIdStr());
                params.put("c_content", content);
                return params;
            }
        }, "live_report");
    }
}
