package qsbk.app.live.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps (the floating call window).
 */
public class OverlayWindowUtils {

    public static boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
