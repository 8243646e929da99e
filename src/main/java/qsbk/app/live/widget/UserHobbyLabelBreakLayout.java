/*
 * Builds one outlined, rounded TextView per item and lays them out left to right, starting a new
 * row when the next label would pass the inner width. onMeasure and onLayout apply the same
 * breaking rule with the same gap, so the height measured matches the rows placed; a change to one
 * must be made in the other.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.utils.WindowUtils;

/**
 * A user's hobby labels, each in its own colour, laid out in rows that break when full.
 */
public class UserHobbyLabelBreakLayout extends ViewGroup {
    private final int mGap = WindowUtils.dp2Px(6);

    public UserHobbyLabelBreakLayout(Context context) {
        super(context);
    }

    public UserHobbyLabelBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserHobbyLabelBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces all labels each call; null clears the layout and leaves it empty.
     */
    public void setColorLabels(List<UserExtraItem> items) {
        removeAllViews();
        if (items == null) {
            return;
        }
        for (UserExtraItem item : items) {
            // Only a "#" followed by exactly six hex digits is accepted, since Color.parseColor
            // throws on bad text; "#FFF", eight-digit values and null all fall back to the default
            // colour.
            String color = item.c != null && item.c.matches("#[0-9a-fA-F]{6}") ? item.c : "#FF7A9C";
            TextView label = new TextView(getContext());
            label.setText(item.v);
            label.setTextSize(12);
            label.setGravity(Gravity.CENTER);
            label.setPadding(WindowUtils.dp2Px(8), WindowUtils.dp2Px(2), WindowUtils.dp2Px(8), WindowUtils.dp2Px(2));
            label.setTextColor(getLabelTextColor(color));
            label.setBackground(createGradientDrawable(color));
            addView(label);
        }
    }

    /**
     * Protected so subclasses can restyle labels; setColorLabels only ever passes it a colour that
     * passed the six-digit check.
     */
    protected GradientDrawable createGradientDrawable(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(WindowUtils.dp2Px(1), Color.parseColor(color));
        drawable.setCornerRadius(WindowUtils.dp2Px(10));
        return drawable;
    }

    protected int getLabelTextColor(String color) {
        return Color.parseColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width is always the spec's size, even for wrap_content; only the height
        // depends on the labels.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 test keeps the first label of each row on that row even if it is wider
            // than the row. Example with a 100 px row and 6 px gap: widths 40, 40, 30 give x = 46,
            // then 92; 92 + 30 = 122 > 100, so the third label wraps.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + mGap;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + mGap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Height is the last row's top plus its tallest label plus vertical padding; with no
        // labels it is just the padding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), y + rowHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Must stay the same test as in onMeasure, using the measured widths, or labels would
            // land outside the measured height.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + mGap;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + mGap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
