@file:JvmName("AdolescentModeManagerKt")

package qsbk.app.adolescent

import java.util.Calendar

/**
 * Compares year and day-of-year in the default time zone, so a timestamp of 0 is never today.
 */
fun Long.isTodayMS(): Boolean {
    val firstTime = Calendar.getInstance();
    firstTime.setTimeInMillis(this);

    val secondCalendar = Calendar.getInstance()
    return secondCalendar.get(Calendar.DAY_OF_YEAR) == firstTime.get(Calendar.DAY_OF_YEAR) &&
            secondCalendar.get(Calendar.YEAR) == firstTime.get(Calendar.YEAR)
}
