/*
 * Cycles a TextView through a list of strings. setTexts copies the list, resets to the first entry
 * and shows it at once, and the shared mNext runnable then reposts itself every 3000 ms while more
 * than one text is held.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the texts one after another, 3 seconds each.
 */
public class MiningTextSwitcher extends TextView {
    private final List<String> mTexts = new ArrayList<>();
    private int mIndex;

    public MiningTextSwitcher(Context context) {
        super(context);
    }

    public MiningTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexts(List<String> texts) {
        // Drops the pending step of the previous cycle, so the old and the new cycle do not both
        // keep posting mNext.
        removeCallbacks(mNext);
        mTexts.clear();
        if (texts != null) {
            mTexts.addAll(texts);
        }
        mIndex = 0;
        mNext.run();
    }

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            if (mTexts.isEmpty()) {
                setText("");
                return;
            }
            // The index keeps growing and the modulo wraps it: with three texts the shown order is
            // 0, 1, 2, 0, 1, and so on.
            setText(mTexts.get(mIndex++ % mTexts.size()));
            if (mTexts.size() > 1) {
                postDelayed(this, 3000);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repost chain once the view leaves the window.
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
