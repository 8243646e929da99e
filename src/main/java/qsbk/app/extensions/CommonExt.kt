/*
 * Reads values out of an IndexConfig through its has and opt lookups. One part picks a random
 * live-ad title from the remix_ad_title section. The other three functions turn liveNoticeConfig
 * timings from seconds into milliseconds and fall back to fixed defaults when a key is absent.
 */
package qsbk.app.extensions

import java.util.Random

import qsbk.app.IndexConfig

/**
 * Walks remix_ad_title, then qiushi or circle, then male or female, and returns a random element
 * of that array. It returns an empty string when any level is missing. The array must be
 * non-empty, because nextInt needs a positive bound, and its elements must be strings for the cast
 * to work.
 */
private fun IndexConfig.getLiveAdTitle(isArticleList: Boolean = true, isMale: Boolean = false): String {
    if (has("remix_ad_title")) {
        val remixAdTitle = optJSONObject("remix_ad_title")
        val tabTitle = remixAdTitle?.optJSONObject(if (isArticleList) "qiushi" else "circle")
        val array = tabTitle?.optJSONArray(if (isMale) "male" else "female")
        if (array != null) {
            return array[Random().nextInt(array.length())] as String
        }
    }

    return ""
}

fun IndexConfig.getCircleLiveAdTitle(isMale: Boolean = false): String {
    return this.getLiveAdTitle(false, isMale)
}

fun IndexConfig.getArticleLiveAdTitle(isMale: Boolean = false): String {
    return this.getLiveAdTitle(true, isMale)
}

fun IndexConfig.extGetLivingAnchorShowDuration(): Long {
    val liveNoticeConfig = if (has("liveNoticeConfig")) optJSONObject("liveNoticeConfig") else null
    return if (liveNoticeConfig != null && liveNoticeConfig.has("tabShowLiveDuration"))
        // The config value is in seconds, so 45 becomes 45000 ms. Without the section or the key,
        // the result is 30000 ms.
        liveNoticeConfig.optInt("tabShowLiveDuration").toLong()  * 1000
    else
        30 * 1000L
}

/**
 * 获取主播开播通知时间间隔
 */
fun IndexConfig.extGetLivingAnchorShowInterval(): Long {
    val liveNoticeConfig = if (has("liveNoticeConfig")) optJSONObject("liveNoticeConfig") else null
    return if (liveNoticeConfig != null && liveNoticeConfig.has("tabOpenLiveIndicatorInterval"))
        // Uses the same seconds-to-milliseconds conversion. The default of 10800 seconds is
        // 10,800,000 ms, which is three hours.
        liveNoticeConfig.optInt("tabOpenLiveIndicatorInterval").toLong()  * 1000
    else
        10800 * 1000L
}

/**
 * 获取直播Tab中直播跳转的时间间隔
 */
fun IndexConfig.extGetLiveTabJumpInterval(): Long {
    val liveNoticeConfig = if (has("liveNoticeConfig")) optJSONObject("liveNoticeConfig") else null
    return if (liveNoticeConfig != null && liveNoticeConfig.has("autoEnterLiveRoomInterval"))
        // Works like the interval above, but reads autoEnterLiveRoomInterval with the same
        // three-hour default.
        liveNoticeConfig.optInt("autoEnterLiveRoomInterval").toLong()  * 1000
    else
        10800 * 1000L
}
