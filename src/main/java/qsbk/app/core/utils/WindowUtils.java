package qsbk.app.core.utils;

import android.util.DisplayMetrics;

/**
 * Screen measures.
 */
public class WindowUtils {

    private static DisplayMetrics getDisplayMetrics() {
        return AppUtils.getInstance().getAppContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }
}
