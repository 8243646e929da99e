package qsbk.app.core.utils;

public class Constants {
    /**
     * The origin of users of this app, used when no user is signed in.
     */
    public static final long SOURCE = 1;
}
