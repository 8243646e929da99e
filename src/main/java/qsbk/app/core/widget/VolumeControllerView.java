/*
 * A horizontal progress bar that starts hidden, appears on each volume update and hides itself
 * again after a delay.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Shows the volume for a moment after a volume key: current of max.
 */
public class VolumeControllerView extends ProgressBar {
    private final Runnable mHide = () -> setVisibility(GONE);

    public VolumeControllerView(Context context) {
        this(context, null);
    }

    public VolumeControllerView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setVisibility(GONE);
    }

    public void setVolume(int current, int max, int direction) {
        setMax(max);
        setProgress(current);
        setVisibility(VISIBLE);
        // Dropping the pending hide restarts the 1500 ms timer, so a burst of key presses keeps
        // the bar up until 1.5 s after the last one.
        removeCallbacks(mHide);
        postDelayed(mHide, 1500);
    }
}
