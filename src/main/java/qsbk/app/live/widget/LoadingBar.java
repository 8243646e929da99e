/*
 * A progress spinner that starts hidden and appears only after a delay, so a hide arriving before
 * the delay ends means it never shows.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinner that shows after a delay unless hidden before.
 */
public class LoadingBar extends ProgressBar {
    /**
     * Kept as one instance so removeCallbacks can cancel the pending show.
     */
    private final Runnable mShow = () -> setVisibility(VISIBLE);

    public LoadingBar(Context context) {
        this(context, null);
    }

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void show(int delayMillis) {
        // Cancels any earlier pending show so repeated calls restart the delay instead of
        // stacking.
        removeCallbacks(mShow);
        if (delayMillis <= 0) {
            setVisibility(VISIBLE);
        } else {
            postDelayed(mShow, delayMillis);
        }
    }

    public void hide() {
        removeCallbacks(mShow);
        setVisibility(GONE);
    }
}
