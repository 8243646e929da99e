/*
 * Guards the two one-on-one call routes. It requires a logged-in user, and when the route carries
 * an anchor it asks the server whether the call is allowed, then lets the route continue,
 * redirects it, or stops it. The server check is asynchronous: a progress dialog on the attached
 * activity is shown in onPreExecute and hidden in onFinished, onSuccess continues the route and
 * onFailed interrupts it. Without an anchor it falls back to a local gender check. Each server
 * outcome is reported to OvoStatHelper with the entry label from getOvoEntry.
 */
package qsbk.app.live.arouter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.live.ui.ovo.OneVsOneHelper;
import qsbk.app.live.utils.OvoStatHelper;

/**
 * 一对一路由拦截
 */
@Interceptor(priority = ARouterConstants.Priority.ONE_VS_ONE)
public class OneVsOneInterceptor implements IInterceptor {


    @Override
    public void init(Context context) {
        LogUtils.d("ARouter::", "ARouter init ovo interceptor over");
    }

    @Override
    public void process(final Postcard postcard, final InterceptorCallback callback) {
        final String path = postcard.getPath();
        LogUtils.d("ARouter::", "ARouter process ovo interceptor " + path);
        // Any other path, including null, goes on untouched.
        if (!(TextUtils.equals("/ovo/detail", path) || TextUtils.equals("/ovo/new", path))) {
            callback.onContinue(postcard);
            return;
        }
        User user = AppUtils.getInstance().getUserInfoProvider().getUser();
        // With no user the route stops before any extras are read.
        if (user == null) {
           callback.onInterrupt(new Exception("无登录用户信息"));
        } else {
            // The anchor comes from the serialized OneVsOne under data; a missing item or author
            // skips the server check entirely.
            final OneVsOne item = (OneVsOne) postcard.getExtras().getSerializable("data");
            final User anchor = item != null ? item.author : null;
            final String from = postcard.getExtras().getString("from");
            if (anchor != null) {
                NetRequest.getInstance().get(UrlConstants.ONE_VS_ONE_CALL_VALID, new Callback() {
                    @Override
                    public void onPreExecute() {
                        // Only a BaseActivity can show the saving dialog, and the call is posted
                        // to that activity's UI thread.
                        final Activity activity = AppUtils.getInstance().getAttachedActivity();
                        if (activity instanceof BaseActivity) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                     ((BaseActivity) activity).showSavingDialog();
                                }
                            });
                        }
                    }

                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("source_id", UserInfoProviderHelper.getUserIdStr());
                        params.put("source", UserInfoProviderHelper.getUserOriginStr());
                        // The caller's own id and origin go in the source fields and the anchor's
                        // go in the query_source fields.
                        params.put("query_source_id", anchor.getOriginIdStr());
                        params.put("query_source", anchor.getOriginStr());
                        return params;
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        // When the current user is an online anchor, a /ovo/detail route is
                        // rewritten to /ovo/new and re-resolved through LogisticsCenter so its
                        // destination matches the new path. A resolution error is only printed,
                        // and the route still continues.
                        if (OneVsOneHelper.isOnlineAnchor()) {
                            if (!TextUtils.equals("/ovo/new", postcard.getPath())) {
                                postcard.setPath("/ovo/new");
                                try {
                                    LogisticsCenter.completion(postcard);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        callback.onContinue(postcard);
                        OvoStatHelper.statOvoDial(getOvoEntry(from), anchor, OneVsOneHelper.isOnlineAnchor());
                    }

                    @Override
                    public void onFailed(int statusCode, String message) {
                        String stat = message;
                        // -534 sends the user to the gender picker with the original path and the
                        // OneVsOne item so the call can resume after a gender is picked. -509
                        // opens the privilege page, and any other failure just shows the server
                        // message. The stat label is replaced only in the two redirected cases.
                        if (statusCode == -534) {
                            ARouter.getInstance()
                                    .build("/live/gender/picker")
                                    .withString("next", postcard.getPath())
                                    .withSerializable("data", item)
                                    .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                                    .navigation();
                            stat = "无性别";
                        } else if (statusCode == -509) {
                            ARouter.getInstance()
                                    .build("/ovo/privilege")
                                    .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                                    .navigation();
                            stat = "无权限";
                        } else {
                            ToastUtil.Short(message);
                        }
                        OvoStatHelper.statOvoDial(getOvoEntry(from), anchor, OneVsOneHelper.isOnlineAnchor(), stat);
                        // Every failure interrupts the route, after any redirect has been started.
                        callback.onInterrupt(new Exception(message));
                    }

                    @Override
                    public void onFinished() {
                        // Hides the dialog shown in onPreExecute, using whichever activity is
                        // attached at finish time.
                        final Activity activity = AppUtils.getInstance().getAttachedActivity();
                        if (activity instanceof BaseActivity) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((BaseActivity) activity).hideSavingDialog();
                                }
                            });
                        }
                    }
                }, "call_valid", true);
            } else {
                // Without an anchor, a user with no gender is stopped and sent to the gender
                // picker with this path as next but no data.
                if (user.isUndefined()) {
                    callback.onInterrupt(new Exception("没有设置性别"));
                    ARouter.getInstance()
                            .build("/live/gender/picker")
                            .withString("next", path)
                            .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                            .navigation();
                } else {
                    callback.onContinue(postcard);
                }

            }
        }
    }

    /**
     * A from value equal to personal gives the personal-entry label; anything else, null included,
     * gives the home-list label.
     */
    private String getOvoEntry(String from) {
        return TextUtils.equals(from, "personal") ? "个人入口" : "首页列表";
    }

}
