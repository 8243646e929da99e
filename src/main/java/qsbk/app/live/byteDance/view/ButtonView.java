/*
 * A vertical LinearLayout built entirely in code. It stacks a 40dp square icon, a white title, a
 * light-grey description and a hidden 4dp accent dot, centred horizontally. change switches both
 * the selected state and the title colour, and pointChange shows or hides the dot.
 */
package qsbk.app.live.byteDance.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.core.utils.WindowUtils;

/**
 * A beauty panel entry: icon, title and description; selected when its adjustment is chosen, with
 * a dot when it is set.
 */
public class ButtonView extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mDesc;
    private final View mPoint;

    public ButtonView(Context context) {
        this(context, null);
    }

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Sizes are given in dp and converted to pixels, so the icon keeps the same physical size
        // across screen densities.
        int size = WindowUtils.dp2Px(40);
        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(size, size));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        addView(mTitle);
        mDesc = new TextView(context);
        mDesc.setTextColor(Color.LTGRAY);
        addView(mDesc);
        // The dot is a plain square view filled with the accent colour that the title uses when
        // selected.
        mPoint = new View(context);
        mPoint.setBackgroundColor(0xFF00D7E7);
        // Hidden until pointChange(true) is called; GONE also removes the dot from the layout.
        mPoint.setVisibility(GONE);
        int dot = WindowUtils.dp2Px(4);
        // Added last, so the dot sits below the description.
        addView(mPoint, new LayoutParams(dot, dot));
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setDesc(String desc) {
        mDesc.setText(desc);
    }

    public void change(boolean selected) {
        // setSelected also passes down to the child views, so a selector drawable on the icon can
        // switch too.
        setSelected(selected);
        mTitle.setTextColor(selected ? 0xFF00D7E7 : Color.WHITE);
    }

    public void pointChange(boolean on) {
        mPoint.setVisibility(on ? VISIBLE : GONE);
    }
}
