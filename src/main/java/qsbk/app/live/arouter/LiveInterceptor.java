/*
 * Intercepts routes under /live/detail while a live room is already open. When the link's next
 * query parameter names an action, it runs that action in the open room instead of opening a new
 * one. All other routes pass through unchanged.
 */
package qsbk.app.live.arouter;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.utils.TextUtils;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.helper.LiveHelper;

/**
 * 直播间相关路径的拦截器
 */
@Interceptor(priority = 8, name = "live")
public class LiveInterceptor implements IInterceptor {
    @Override
    public void init(Context context) {
        LogUtils.d("ARouter::", "ARouter init live interceptor over");
    }

    @Override
    public void process(final Postcard postcard, InterceptorCallback callback) {
        final String path = postcard.getPath();
        LogUtils.d("ARouter::", "ARouter process live interceptor " + path);
        // Only a non-null Uri can carry the next parameter, and the open room is looked up through
        // LiveHelper, so nothing changes when no room is living.
        if (path.startsWith("/live/detail") && postcard.getUri() != null && LiveHelper.hasLivingActivity()) {
            final String next = postcard.getUri().getQueryParameter("next");
            if (!TextUtils.isEmpty(next)) {
                final LiveBaseActivity activity = LiveHelper.getLivingActivity();
                // A finishing activity is skipped, but the route is still interrupted below.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // drawBox and mining map to two game option ids; a next value not
                            // listed here does nothing, yet the route still ends.
                            if (next.equals("drawBox")) {
                                activity.doGameOption(1024L);
                            } else if (next.equals("mining")) {
                                activity.doGameOption(1026L);
                            } else if (next.equals("giftlist")) {
                                activity.doGift();
                            } else if (next.equals("share")) {
                                activity.doShare();
                            } else if (next.equals("follow")) {
                                activity.doFollowAnchor();
                            }
                        }
                    });
                }
                callback.onInterrupt(new Exception("已处理"));
                return;
            }
        }
        callback.onContinue(postcard);
    }
}
