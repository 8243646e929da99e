package qsbk.app.core.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes and dp conversion, read from the app context.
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

    /**
     * The width of the whole display, system bars included.
     */
    public static int getScreenExactWidth() {
        WindowManager wm = (WindowManager) AppUtils.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int dp2Px(float dp) {
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }
}
