/*
 * Every overload ends in show, which uses the application context, so a toast needs no activity.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short and long toasts on the app context.
 */
public class ToastUtil {

    public static void Short(int resId) {
        Short(AppUtils.getString(resId));
    }

    public static void Short(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void Long(int resId) {
        Long(AppUtils.getString(resId));
    }

    public static void Long(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(String text, int duration) {
        // Null or empty text, such as an empty resource string, shows nothing.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(AppUtils.getInstance().getAppContext(), text, duration).show();
        }
    }
}
