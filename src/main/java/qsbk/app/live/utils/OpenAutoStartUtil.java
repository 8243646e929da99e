package qsbk.app.live.utils;

/**
 * Whether the app may be started in the background (to ring for a call). Stock Android has no
 * separate switch for it, so there it is always allowed.
 */
public class OpenAutoStartUtil {

    public static boolean isEnabled() {
        return true;
    }
}
