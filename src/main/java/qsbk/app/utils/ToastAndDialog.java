/*
 * Builds a plain long-duration Toast with the given text and returns it unshown, so the caller
 * must call show().
 */
package qsbk.app.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastAndDialog {

    public static Toast makeBigToast(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_LONG);
    }
}
