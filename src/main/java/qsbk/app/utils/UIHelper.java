/*
 * Static view helpers: the default avatar resource, dp-to-pixel conversion using the application's
 * display density, rounded-corner clipping, and showing or hiding the soft keyboard.
 */
package qsbk.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import qsbk.app.QsbkApp;
import qsbk.app.R;

public class UIHelper {

    /**
     * The image shown for a user without an avatar.
     */
    public static int getDefaultAvatar() {
        return R.drawable.default_avatar;
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.0, 10.3dp gives
        // 20.6 + 0.5 = 21.1, which becomes 21.
        return (int) (dp * QsbkApp.mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Rounds the view's corners (clips to a rounded outline); before Lollipop the view stays as it is.
     */
    public static void setCornerAfterLollipop(View view, final int radius) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The rounded rectangle uses the view's width and height as they are when the
                // outline is requested.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without this, the outline would only shape shadows; with it, drawing is cut to the
        // rounded rectangle.
        view.setClipToOutline(true);
    }

    public static void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request, not a forced show; the editText should hold focus for it to
        // take effect.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide from, so nothing happens.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
