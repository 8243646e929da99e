package qsbk.app.live.widget.barrage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The room's message lines, newest at the bottom; the oldest line goes when all lines are taken.
 */
public class BarrageAnimLayout extends LinearLayout {
    private int mMaxLines = 6;

    public BarrageAnimLayout(Context context) {
        this(context, null);
    }

    public BarrageAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addBarrage(CharSequence text) {
        while (getChildCount() >= mMaxLines && getChildCount() > 0) {
            removeViewAt(0);
        }
        if (mMaxLines <= 0) {
            return;
        }
        TextView line = new TextView(getContext());
        line.setTextColor(Color.WHITE);
        line.setShadowLayer(2, 1, 1, Color.BLACK);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        line.setText(text);
        addView(line);
    }

    /**
     * Gives up one line of the room's space (the line at index goes, if shown).
     */
    public void removeBarrageLine(int index) {
        if (mMaxLines > 1) {
            mMaxLines--;
        }
        if (index < getChildCount() && getChildCount() > mMaxLines) {
            removeViewAt(index);
        }
    }
}
