/*
 * Tracks a daily usage allowance while a mode flag is on, and keeps the remaining milliseconds in
 * shared preferences so they survive restarts. It launches a reminder activity when the allowance
 * runs out or the hour falls inside a configured night window. The flag is stored in preferences
 * and pushed through a LiveData, whose forever-observer builds the countdown when the flag turns
 * true and pauses and saves it when the flag turns false. A timer built by startCountDownTimer
 * does not run until startRecordUseTime starts it. Duration, night hours and the dialog switch
 * come from the app's index config.
 */
@file:JvmName("AdolescentModeManagerKt")

package qsbk.app.adolescent

import androidx.lifecycle.MutableLiveData
import java.lang.System.currentTimeMillis
import java.util.Calendar
import qsbk.app.QsbkApp
import qsbk.app.business.mission.PauseableCountDownTimer
import qsbk.app.core.utils.LogUtils
import qsbk.app.utils.SharePreferenceUtils
import qsbk.app.utils.Statistic

object AdolescentModeManager {
    const val KEY_ADOLESCENT_LEFT_TIME = "key_adolescent_left_time"
    const val KEY_ADOLESCENT_PASSWORD = "key_adolescent_password"
    const val KEY_ADOLESCENT_TODAY_LIMIT = "key_adolescent_today_limit"

    private const val KEY_ADOLESCENT_TOGGLE = "key_adolescent_toggle"
    private const val KEY_LAST_TIME_DURATION = "key_last_time_duration"
    private const val KEY_LAST_SHOW_REMAIN_DIALOG_TIME = "key_last_show_remain_dialog_time"
    /**
     * Posted from init with the stored toggle and from saveAdolescentMode; the observer in init
     * mirrors each non-null value into isAdolescentActive.
     */
    val isAdolescentActiveLiveData = MutableLiveData<Boolean>()
    /**
     * Set to null when the allowance finishes or night is detected, after which startRecordUseTime
     * and stopRecordUseTime do nothing until a new timer is built.
     */
    private var countDownTimer: PauseableCountDownTimer? = null
    var firstAdolescentPassword = ""

    var isAdolescentActive = false
    /**
     * Computed once on first access, so later config changes are not seen; null when the config
     * has no green_mode_config object, and a missing key gives optInt's 0.
     */
    private val nightTime by lazy {
        val config = getGreenModeConfig()
        if (config != null) {
            Pair(config.optInt("night_begin"), config.optInt("night_end"))
        } else {
            null
        }
    }
    private val sharedPreferences by lazy(LazyThreadSafetyMode.NONE) {
        SharePreferenceUtils.getSharedPreferences()
    }
    /**
     * Configured minutes converted to ms, e.g. 40 gives 40*60*1000 = 2,400,000. It falls back to
     * 60 minutes only when the config object is absent; a present config without time_duration
     * gives 0.
     */
    private val CONFIG_TIME_DURATION by lazy {
        val config = getGreenModeConfig()
        (config?.optLong("time_duration") ?: 60L) * 60 * 1000
    }

    private var configTimeDuration = CONFIG_TIME_DURATION
    /**
     * Resumes the saved remainder only if it was saved under the same configured duration,
     * otherwise the full duration. The saved value may be -1, which marks a spent allowance.
     */
    private var initCountDownTime =
        if (sharedPreferences.contains(KEY_ADOLESCENT_LEFT_TIME) &&
            sharedPreferences.getLong(KEY_LAST_TIME_DURATION, -1) == CONFIG_TIME_DURATION
        ) {
            LogUtils.d(
                "AdolescentModeManagerCount",
                "KEY_ADOLESCENT_LEFT_TIME ${sharedPreferences.getLong(KEY_ADOLESCENT_LEFT_TIME, -1)} "
            )
            sharedPreferences.getLong(KEY_ADOLESCENT_LEFT_TIME, -1L)
        } else {
            configTimeDuration = CONFIG_TIME_DURATION
            configTimeDuration
        }

    private var leftUseTime = 0L

    init {
        // Runs after initCountDownTime has compared against the previously stored duration, so the
        // next launch can detect a changed config.
        sharedPreferences.edit().putLong(KEY_LAST_TIME_DURATION, CONFIG_TIME_DURATION).apply()
        leftUseTime = initCountDownTime
        isAdolescentActiveLiveData.postValue(SharePreferenceUtils.getSharePreferencesBoolValue(KEY_ADOLESCENT_TOGGLE))
        isAdolescentActiveLiveData.observeForever {
            if (it != null) {
                isAdolescentActive = it
                if (it) {
                    checkAdolescentTimeout()
                } else {
                    stopRecordUseTime()
                }
            }
        }
    }

    fun checkAdolescentTimeout() {
        // True when the allowance was marked spent on the current calendar day.
        val isToday = sharedPreferences.getLong(KEY_ADOLESCENT_TODAY_LIMIT, 0L).isTodayMS()
        LogUtils.d("AdolescentModeManagerCount", "initCountDownTime $initCountDownTime  isToday $isToday")
        // -1 means spent. If it was spent today, the reminder opens with 2. If it was spent on an
        // earlier day, the full duration starts again.
        if (initCountDownTime == -1L) {
            if (isToday) {
                AdolescentModeRemindActivity.launch(QsbkApp.mContext, 2)
            } else {
                initCountDownTime = configTimeDuration
                startCountDownTimer(initCountDownTime)
            }
        } else {
            startCountDownTimer(initCountDownTime)
        }
    }

    private fun startCountDownTimer(initCountDownTime: Long) {
        LogUtils.d("AdolescentModeManagerCount", "startCountDownTimer ${initCountDownTime}")
        // A 1000 ms interval makes onTick fire each second, keeping leftUseTime current for
        // stopRecordUseTime to save.
        countDownTimer = object : PauseableCountDownTimer(initCountDownTime, 1000) {
            override fun onFinish() {
                // Marks the allowance as spent and stamps the time, which checkAdolescentTimeout
                // reads on the next activation.
                sharedPreferences.edit().putLong(KEY_ADOLESCENT_LEFT_TIME, -1).apply()
                sharedPreferences.edit().putLong(KEY_ADOLESCENT_TODAY_LIMIT, currentTimeMillis()).apply()
                LogUtils.d("AdolescentModeManagerCount", "onFinish")
                countDownTimer?.cancel()
                countDownTimer = null

                // Night is checked first, so the night reminder (3) wins over the timeout reminder
                // (2).
                if (isInNight()) {
                    AdolescentModeRemindActivity.launch(QsbkApp.mContext, 3)
                } else if (isAdolescentActive) {
                    AdolescentModeRemindActivity.launch(QsbkApp.mContext, 2)
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                leftUseTime = millisUntilFinished
                // Checked every tick, so entering night hours stops the countdown at once; the
                // remainder is not written here.
                if (isInNight()) {
                    countDownTimer?.cancel()
                    countDownTimer = null
                    AdolescentModeRemindActivity.launch(QsbkApp.mContext, 3)
                }
                LogUtils.d("AdolescentModeManagerCount", millisUntilFinished.toString())
            }
        }
    }


    @JvmStatic
    fun saveAdolescentMode(active: Boolean) {
        // Persists first, then posts; the observer in init reacts by checking the timeout or
        // pausing.
        SharePreferenceUtils.setSharePreferencesValue(KEY_ADOLESCENT_TOGGLE, active)
        isAdolescentActiveLiveData.postValue(active)
        Statistic.getInstance()
            .onEvent(
                QsbkApp.mContext,
                "teenagerMode",
                "operationType_var",
                if (active) "enter" else "quit"
            )
    }

    fun startRecordUseTime() {
        if (isAdolescentActive) {
            LogUtils.d("AdolescentModeManagerCount", "startRecordUseTime $countDownTimer")
            countDownTimer?.start()
        }
    }

    fun stopRecordUseTime() {
        LogUtils.d("AdolescentModeManagerCount", "stopRecordUseTime")
        // Only a running timer is saved and paused, so repeated calls do nothing.
        if (countDownTimer != null && countDownTimer?.isPaused() == false) {
            sharedPreferences.edit().putLong(KEY_ADOLESCENT_LEFT_TIME, leftUseTime).apply()
            countDownTimer?.pause()
        }
    }

    fun addAdolescentTime() {
        val config = getGreenModeConfig()
        if (config != null) {
            configTimeDuration = config.optLong("time_duration") * 60 * 1000
            // The new timer is not started here; startRecordUseTime must start it.
            startCountDownTimer(configTimeDuration)
        }
    }

    fun emptyFun() {

    }

    /**
     * Hours are half-open: with begin 1 and end 5, hours 1–4 count. With a wrapping window from 22
     * to 6, the hours outside 6..21 count, i.e. 22–23 and 0–5. With begin equal to end, the range
     * is empty, so no hour counts.
     */
    fun isInNight(): Boolean {
        if (isAdolescentActive) {
            // Pair holds non-null Ints, so this returns false only when nightTime itself is null.
            if (nightTime?.first == null || nightTime?.second == null) {
                return false
            }
            val calendar = Calendar.getInstance();
            LogUtils.d(
                "AdolescentModeManagerCount",
                "hour ${calendar.get(Calendar.HOUR_OF_DAY)} nightStartTime ${nightTime?.first} nightEndTime ${nightTime?.second}  $nightTime"
            )
            return if (nightTime!!.first <= nightTime!!.second) {
                calendar.get(Calendar.HOUR_OF_DAY) in ((nightTime!!.first)..(nightTime!!.second - 1))
            } else {
                calendar.get(Calendar.HOUR_OF_DAY) !in (nightTime!!.second..(nightTime!!.first - 1))
            }
        }
        return false
    }

    fun needShowRemindDialog(): Boolean {
        //是否开启弹窗
        val config = getGreenModeConfig()
        // Shows when the config allows it (true if the config is absent) and no show was recorded
        // today through recordRemindDialogShow.
        return ((config?.optBoolean("show_dialog") ?: true) &&
                !sharedPreferences.getLong(KEY_LAST_SHOW_REMAIN_DIALOG_TIME, 0).isTodayMS())
    }

    fun recordRemindDialogShow() {
        sharedPreferences.edit().putLong(KEY_LAST_SHOW_REMAIN_DIALOG_TIME, currentTimeMillis()).apply()
    }

    /**
     * Looked up on every call, unlike the lazily cached nightTime and CONFIG_TIME_DURATION.
     */
    private fun getGreenModeConfig() = if (QsbkApp.indexConfig().has("green_mode_config")) {
        QsbkApp.indexConfig().optJSONObject("green_mode_config")
    } else null

    fun getAdolescentTimeDuration() = getGreenModeConfig()?.optLong("time_duration") ?: 60L

    /**
     * The defaults 22 and 6 apply only when the config object is absent; isInNight uses nightTime,
     * which has no such defaults.
     */
    fun getAdolescentNightBegin() = getGreenModeConfig()?.optInt("night_begin") ?: 22

    fun getAdolescentNightEnd() = getGreenModeConfig()?.optInt("night_end") ?: 6

}

/**
 * Compares year and day-of-year in the default time zone; a timestamp of 0 falls in 1970, so it is
 * never today.
 */
fun Long.isTodayMS(): Boolean {
    val firstTime = Calendar.getInstance();
    firstTime.setTimeInMillis(this);

    val secondCalendar = Calendar.getInstance()
    return secondCalendar.get(Calendar.DAY_OF_YEAR) == firstTime.get(Calendar.DAY_OF_YEAR) &&
            secondCalendar.get(Calendar.YEAR) == firstTime.get(Calendar.YEAR)
}
