package qsbk.app.adolescent

import android.content.SharedPreferences
import qsbk.app.utils.SharePreferenceUtils

/** What AdolescentModeRemindActivity shows: 1 status, 2 time used up, 3 night, 4 a feature the mode closes. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class ActionType

/** What AdolescentPasswordActivity asks for: 1 set, 2 close, 3 confirm, 4 more time, 5 night unlock. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class PasswordType

/** The store of the mode's use time: the app's preferences file. */
fun sharedPreferencesInitializer(): SharedPreferences = SharePreferenceUtils.getSharedPreferences()
