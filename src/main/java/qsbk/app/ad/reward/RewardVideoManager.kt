/*
 * Picks a reward-video helper and uses it to load and show an ad for a web page activity. The init
 * block runs once, on the object's first use, and reads the signRewardVideoRatio entry of the
 * index config to set showGDTAd. That flag decides which helper class each load builds. The last
 * helper built is held until onDestroy clears it.
 */
package qsbk.app.ad.reward

import android.content.Context

import java.util.Random

import qsbk.app.QsbkApp
import qsbk.app.activity.SimpleWebActivity
import qsbk.app.business.cafe.plugin.RewardVideoPlugin

object RewardVideoManager {
    private var rewardVideoHelper: RewardVideoHelper? = null
    private var showGDTAd = true

    init {
        val signRewardVideoRatio = QsbkApp.indexConfig().optJSONObject("signRewardVideoRatio")
        if (signRewardVideoRatio != null) {
            val gdtAdProb = signRewardVideoRatio.optInt("GDT_RewardAd")
            val ttProb = signRewardVideoRatio.optInt("TT_RewardAd")
            val totalProb = gdtAdProb + ttProb
            showGDTAd = totalProb == 0 || Random().nextInt(totalProb) < gdtAdProb
            showGDTAd = true
        }
    }

    /**
     * Builds a new helper on every call and initialises it with the given context, so no ad state
     * carries over between loads.
     */
    private fun getRewardVideoHelper(context: Context): RewardVideoHelper {
        val rewardVideoHelper: RewardVideoHelper = if (showGDTAd) {
            GDTRewardVideoHelper()
        } else {
            TTRewardVideoHelper()
        }
        rewardVideoHelper.init(context)
        return rewardVideoHelper
    }

    fun loadAndShowAd(activity: Context, type: String, listener: RewardVideoPlugin.RewardVideoLoadAndShowListener) {
        // Only a SimpleWebActivity can show the ad; for any other context nothing is loaded and
        // the listener is never called.
        val simpleWebActivity = activity as? SimpleWebActivity
        if (simpleWebActivity != null) {
            rewardVideoHelper = getRewardVideoHelper(activity)
            if (rewardVideoHelper != null) {
                rewardVideoHelper!!.loadAndShowAD(simpleWebActivity, type, listener)
            }
        }
    }

    /**
     * Only drops the reference to the helper; the helper's own onDestroy is not called here.
     */
    fun onDestroy() {
        rewardVideoHelper = null
    }
}
