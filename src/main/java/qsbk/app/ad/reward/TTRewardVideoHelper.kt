/*
 * Loads a TTAdSdk reward video and shows it over a SimpleWebActivity, and reports the result both
 * to a plugin listener and to the server. init creates the ad loader once per instance.
 * loadAndShowAD builds an AdSlot and starts the load. The wrapper listener shows the ad as soon as
 * it arrives, attaches the interaction listener and reports success or failure. The interaction
 * listener remembers whether the SDK verified the reward. When the ad closes after a verified
 * reward, it posts the reward to the server and then tells the web page that the video closed.
 */
package qsbk.app.ad.reward

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

import java.util.Locale

import org.json.JSONObject

import qsbk.app.Constants
import qsbk.app.IndexConfig
import qsbk.app.QsbkApp
import qsbk.app.activity.SimpleWebActivity
import qsbk.app.business.cafe.plugin.RewardVideoPlugin
import qsbk.app.common.http.EncryptHttpTask
import qsbk.app.common.http.HttpCallBack
import qsbk.app.core.AsyncTask
import qsbk.app.core.utils.LogUtils
import qsbk.app.core.utils.Md5Utils
import qsbk.app.core.utils.WindowUtils
import qsbk.app.core.web.route.IWebResponse

class TTRewardVideoHelper : RewardVideoHelper {

    /**
     * Set even when no user is logged in; ttAdManager then stays null for this instance, and the
     * safe call in loadAndShowAD skips the load.
     */
    private var hasInited = false
    private var ttAdManager: TTAdNative? = null
    private var mttRewardVideoAd: TTRewardVideoAd? = null
    private var adSlot: AdSlot? = null

    override fun init(context: Context) {
        if (hasInited) return
        if (QsbkApp.getLoginUserInfo() != null) {
            ttAdManager = TTAdSdk.getAdManager().createAdNative(context)
        }
        hasInited = true
    }

    /**
     * Any other activity type is ignored, and the listener gets neither success nor failure.
     */
    override fun loadAndShowAD(activity: Activity, type: String, listener: RewardVideoPlugin.RewardVideoLoadAndShowListener) {
        if (activity is SimpleWebActivity) {
            // Building the slot requires a logged-in user, because the !! on the user info throws
            // before any load is requested.
            adSlot = AdSlot.Builder()
                .setImageAcceptedSize(WindowUtils.getScreenWidth(), WindowUtils.getScreenHeight())
                .setExpressViewAcceptedSize(
                    WindowUtils.getScreenWidth().toFloat(), WindowUtils.getScreenHeight().toFloat()
                )
                .setCodeId(getPosIdByType(type))
                .setSupportDeepLink(true)
                .setUserID(QsbkApp.getLoginUserInfo()!!.userId)
                .setOrientation(1)
                .build()
            ttAdManager?.loadRewardVideoAd(
                adSlot,
                RewardVideoADListenerWrapper(activity, getRewardAdInteractionListener(activity, type), listener)
            )
        }
    }

    /**
     * Example: if the config's QBAdPlaceIdMap is {"sign":["a1","a2"]} and type is "sign", the
     * result is "a1". A missing map, a missing type, a non-array value or an empty first entry all
     * give POS_ID.
     */
    internal fun getPosIdByType(type: String): String {
        var adPlaceId = POS_ID
        if (IndexConfig.getInstance().has("QBAdPlaceIdMap")) {
            val qbAdPlaceIdMap = IndexConfig.getInstance().optJSONObject("QBAdPlaceIdMap")
            if (qbAdPlaceIdMap.has(type)) {
                val rewardVideoPlaceIds = qbAdPlaceIdMap.optJSONArray(type)
                if (rewardVideoPlaceIds != null && !TextUtils.isEmpty(rewardVideoPlaceIds.optString(0))) {
                    adPlaceId = rewardVideoPlaceIds.optString(0)
                }
            }
        }
        return adPlaceId
    }

    override fun onDestroy() {
    }

    private fun getRewardAdInteractionListener(
        activity: SimpleWebActivity, type: String
    ): TTRewardVideoAd.RewardAdInteractionListener {
        return object : TTRewardVideoAd.RewardAdInteractionListener {
            /**
             * Each load gets its own listener object, so this flag holds only for the ad it is
             * attached to.
             */
            private var rewardVerified = false

            override fun onAdShow() {
                LogUtils.d(TAG, "rewardVideoAd show")
            }

            override fun onAdVideoBarClick() {
                LogUtils.d(TAG, "rewardVideoAd bar click")
            }

            override fun onAdClose() {
                LogUtils.d(TAG, "rewardVideoAd close")
                // The reward is sent only when the SDK verified it, the page is still open and a
                // user is still logged in.
                if (rewardVerified && !activity.isFinishing && QsbkApp.isUserLogin()) {
                    var url = Constants.MISSION_REEARD_VIDEO_COMPLETE
                    val paramMap: MutableMap<String, Any> = HashMap()
                    paramMap["user_id"] = QsbkApp.getLoginUserInfo()!!.userId
                    // The amount and name are fixed here; the values the SDK reports in
                    // onRewardVerify are only logged.
                    paramMap["reward_amount"] = 150
                    paramMap["reward_name"] = "QbCoin"
                    // The place id is resolved again from config, so it matches the slot's code id
                    // unless the config changed in the meantime.
                    paramMap["unit_id"] = getPosIdByType(type)
                    paramMap["unit_type"] = type
                    //trans_id is md5 & slice [0:24] of user_id + current time
                    val prefix = paramMap["user_id"].toString() + System.currentTimeMillis().toString()
                    paramMap["trans_id"] = Md5Utils.encryptMD5(prefix).substring(0, 24)
                    val task =
                        EncryptHttpTask(
                            Constants.MISSION_REEARD_VIDEO_COMPLETE,
                            url,
                            object : HttpCallBack() {
                                override fun onSuccess(flag: String, jsonObject: JSONObject) {
                                    // The page is not notified if it is already closing.
                                    if (activity.isFinishing) {
                                        return
                                    }
                                    // Tells the web page that the reward video closed; its reply
                                    // is ignored.
                                    activity.reqWeb("rewardVideo", "closed", null, object : IWebResponse {
                                        override fun webResponse(json: JSONObject?) {
                                        }
                                    })
                                }

                                // On failure the page is not told that the video closed.
                                override fun onFailure(flag: String, errMsg: String) {

                                }
                            })
                    task.setMapParams(paramMap)
                    // The request runs on the shared thread pool, so it does not block the UI
                    // thread.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }

            override fun onVideoComplete() {
                LogUtils.d(TAG, "rewardVideoAd complete")
            }

            override fun onVideoError() {

            }

            override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String) {
                LogUtils.d(TAG, "verify:$rewardVerify amount:$rewardAmount name:$rewardName")
                // The last reported value wins, and onAdClose reads it.
                rewardVerified = rewardVerify
            }

            override fun onSkippedVideo() {

            }
        }
    }

    private inner class RewardVideoADListenerWrapper constructor(
        val activity: Activity,
        var interactionListener: TTRewardVideoAd.RewardAdInteractionListener,
        val listener: RewardVideoPlugin.RewardVideoLoadAndShowListener,
    ) : TTAdNative.RewardVideoAdListener {
        override fun onError(code: Int, message: String) {
            val msg: String =
                String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", code, message)
            Log.i(TAG, msg)
            // Every load error is passed to the plugin as ERR_NOT_LOADED; the SDK code and message
            // are only logged.
            listener.onFailure(State.ERR_NOT_LOADED)
        }

        /**
         * The ad is shown as soon as it loads, and success means it was asked to show, not that a
         * reward was earned.
         */
        override fun onRewardVideoAdLoad(ttRewardVideoAd: TTRewardVideoAd) {
            LogUtils.d(TAG, "onRewardVideoAdLoad ")
            mttRewardVideoAd = ttRewardVideoAd
            if (mttRewardVideoAd != null) {
                mttRewardVideoAd!!.setRewardAdInteractionListener(interactionListener)
                mttRewardVideoAd!!.showRewardVideoAd(activity)
                listener.onSuccess()
            }
        }

        override fun onRewardVideoCached() {
            LogUtils.d(TAG, "onRewardVideoCached")
            Log.i(TAG, "onVideoCached")
        }
    }

    companion object {
        /**
         * This is the default code id, used when the config gives no place id for the type.
         */
        const val POS_ID = "945494415"
        private const val TAG = "TTRewardVideoHelper"
    }
}
