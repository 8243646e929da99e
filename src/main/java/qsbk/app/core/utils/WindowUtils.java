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

    /**
     * The height of the whole display, system bars included.
     */
    public static int getScreenExactHeight() {
        WindowManager wm = (WindowManager) AppUtils.getInstance().getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight() {
        android.content.res.Resources res = AppUtils.getInstance().getAppContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getDimen(int resId) {
        return AppUtils.getInstance().getAppContext().getResources().getDimensionPixelSize(resId);
    }

    /** Lays the screen out above an opaque navigation bar (for panels at the bottom). */
    public static void setNonTransparentNavigationBar(android.app.Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /** Lets the screen draw under a transparent navigation bar again. */
    public static void setTransparentNavigationBar(android.app.Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    public static int sp2px(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
