package qsbk.app.adolescent

/** What AdolescentModeRemindActivity shows: 1 status, 2 time used up, 3 night, 4 a feature the mode closes. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class ActionType

/** What AdolescentPasswordActivity asks for: 1 set, 2 close, 3 confirm, 4 more time, 5 night unlock. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class PasswordType
