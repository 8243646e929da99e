package qsbk.app.live.ui.helper;

import android.widget.TextView;

import qsbk.app.live.R;

/**
 * Level badges.
 */
public class LevelHelper {

    /**
     * Shows an anchor level as "Lv.N", on the badge background when asked.
     */
    public static void setAnchorLevelText(TextView textView, int level, boolean withBackground) {
        textView.setText(textView.getContext().getString(R.string.live_anchor_level, level));
        if (withBackground) {
            textView.setBackgroundResource(R.drawable.live_anchor_level_bg);
        }
    }
}
