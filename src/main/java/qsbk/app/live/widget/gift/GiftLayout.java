/*
 * Stacks one text line per incoming gift message and removes each line on its own 3000 ms timer,
 * so lines leave in the order they arrived.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.live.model.LiveGiftMessage;

/**
 * Gifts as they arrive: one line each (who sent what), shown for a few seconds.
 */
public class GiftLayout extends LinearLayout {
    private static final long SHOW_MILLIS = 3000;

    public GiftLayout(Context context) {
        this(context, null);
    }

    public GiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addGift(LiveGiftMessage message) {
        final TextView line = new TextView(getContext());
        line.setTextColor(0xFFFFF13E);
        line.setShadowLayer(2, 1, 1, Color.BLACK);
        // A count of 1 or less adds nothing; a count of 5 appends " x5".
        String count = message.getGiftCount() > 1 ? " x" + message.getGiftCount() : "";
        line.setText(message.getUserName() + " " + message.getContent() + count);
        addView(line);
        // Each line schedules its own removal, so several lines can be on screen at once, and each
        // leaves 3 s after it was added.
        postDelayed(() -> removeView(line), SHOW_MILLIS);
    }

    public void releaseResource() {
        removeAllViews();
    }
}
