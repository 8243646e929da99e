/*
 * Shows and hides the soft keyboard through InputMethodManager, and watches an activity's window
 * to report when the keyboard opens or closes. On each global layout the watcher compares the
 * decor view's height with the bottom of the visible window frame. A gap above a quarter of that
 * height counts as the keyboard, and a smaller one as the navigation bar.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The soft keyboard: show, hide, and tell a screen when it opens or closes (from the visible frame
 * of the window).
 */
public class KeyBoardUtils {
    public interface OnKeyboardHiddenChangedListener {
        void onNavigationBarChanged(int navigationHeight);

        void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean isHidden);
    }

    public static KeyBoardUtils build() {
        return new KeyBoardUtils();
    }

    public static void showSoftInput(Activity activity, EditText editText) {
        // The field is made visible and focused first, because the keyboard attaches to the
        // focused view.
        editText.setVisibility(View.VISIBLE);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view, the decor view's token is used so the keyboard still hides.
        imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public void setOnKeyboardHiddenChangedListener(Activity activity, final OnKeyboardHiddenChangedListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1 so the first layout always reports.
            private int mLastHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // For example, root height 2000 and frame bottom 1200 give 800, which is over 500,
                // so the keyboard is open with height 800; a gap of 120 counts as hidden and is
                // reported as the navigation bar with keyboard height 0.
                int hidden = root.getHeight() - r.bottom;
                // Repeated layouts with an unchanged gap report nothing.
                if (hidden == mLastHeight) {
                    return;
                }
                boolean isHidden = hidden <= root.getHeight() / 4;
                if (isHidden) {
                    listener.onNavigationBarChanged(hidden);
                }
                listener.onSoftKeyboardHiddenChanged(isHidden ? 0 : hidden, isHidden);
                mLastHeight = hidden;
            }
        });
    }
}
