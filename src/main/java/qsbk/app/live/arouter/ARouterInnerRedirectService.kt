/*
 * Turns a numeric jump type and a parameter string into an ARouter navigation. For most types the
 * parameter becomes the target page's userId, url, level or showMode extra. Types 2 and 3 send
 * valid URLs to a web page, either the common page or the full page, and parse anything else as a
 * route URI. Type 6 goes through the user info provider and needs an attached activity. Any code
 * not listed, such as 12, 13, 16 or above 17, falls through without navigating.
 */
package qsbk.app.live.arouter

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import qsbk.app.core.arouter.ARouterConstants
import qsbk.app.core.arouter.InnerRedirectService
import qsbk.app.core.net.UrlConstants
import qsbk.app.core.utils.AppUtils

/**
 * Registered under this path so callers can look the service up through ARouter instead of
 * depending on the class.
 */
@Route(path = ARouterConstants.Config.INNER_REDIRECT_SERVICE)
class ARouterInnerRedirectService : InnerRedirectService {
    /**
     * Set only by init; reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context

    override fun init(context: Context) {
        mContext = context
    }

    override fun innerRedirect(jumpType: Int, jumpParams: String) {
        when (jumpType) {
            // Besides the userId, the detail page gets next="drawBox".
            1 -> ARouter.getInstance().build("/live/detail").withString("userId", jumpParams).withString("next", "drawBox").navigation()
            2 -> {
                // A valid URL opens the common web page with it as the url extra; otherwise a
                // non-empty value is parsed as a route URI and an empty one is ignored.
                val isValidUrl = UrlConstants.isValidUrl(jumpParams)
                if (isValidUrl) {
                    ARouter.getInstance().build("/web/common").withString("url", jumpParams).navigation()
                } else {
                    //                      非web,直接跳转到相应页面
                    if (!TextUtils.isEmpty(jumpParams)) ARouter.getInstance().build(Uri.parse(jumpParams)).navigation()
                }
            }
            3 -> {
                val isValidUrl = UrlConstants.isValidUrl(jumpParams)
                if (isValidUrl) {
                    ARouter.getInstance().build("/web/full").withString("url", jumpParams).navigation()
                } else {
                    //                    非web,直接跳转到相应页面
                    if (!TextUtils.isEmpty(jumpParams)) ARouter.getInstance().build(Uri.parse(jumpParams)).navigation()
                }
            }
            // The level is parsed as a Long: "3" gives 3, while "" or "abc" give 0.
            4 -> ARouter.getInstance().build("/live/noble").withLong("level", jumpParams.toLongOrNull() ?: 0).navigation()
            5 -> ARouter.getInstance().build("/live/task").withString("showMode", jumpParams).navigation()
            6 -> {
                // With no attached activity the jump is dropped silently.
                val context = AppUtils.getInstance().attachedActivity
                if (context != null) {
                    AppUtils.getInstance().userInfoProvider.toLive(context, jumpParams, 2)
                }
            }
            7 -> ARouter.getInstance().build("/live/store").navigation()
            8 -> ARouter.getInstance().build("/pay/recharge").navigation()
            9 -> ARouter.getInstance().build("/home/tab").withString("tab", "live").navigation()
            10 -> ARouter.getInstance().build("/live/bag").navigation()
            11 -> {
                //跳转送礼墙
                ARouter.getInstance().build(Uri.parse("/live/gift/wall")).withString("userId", jumpParams).navigation()
            }
            14 -> {//守护团
                ARouter.getInstance().build("/live/guard").withString("userId", jumpParams).navigation()
            }
            15 -> {//挖矿活动页
                ARouter.getInstance().build(Uri.parse("/live/mining")).withString("userId", jumpParams).navigation()
            }
            17 -> {
                ARouter.getInstance().build("/live/level").navigation()
            }
        }
    }

}
