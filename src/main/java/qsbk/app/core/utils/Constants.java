package qsbk.app.core.utils;

public class Constants {
    /**
     * The origin of users of this app, used when no user is signed in.
     */
    public static final long SOURCE = 1;

    /**
     * The app's variant; under 1 the family ranking shows no create or help button.
     */
    public static final int APP_FLAG = 0;
}
