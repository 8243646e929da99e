/*
 * Styles hobby labels for the one-vs-one screens. Each label gets a fill of its hobby color at
 * about half opacity, a 1dp border in the full color, 10dp rounded corners and white text.
 */
package qsbk.app.live.ui.ovo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.widget.UserHobbyLabelBreakLayout;

public class OneVsOneUserHobbyLabelBreakLayout extends UserHobbyLabelBreakLayout {

    public OneVsOneUserHobbyLabelBreakLayout(Context context) {
        super(context);
    }

    public OneVsOneUserHobbyLabelBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneVsOneUserHobbyLabelBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected GradientDrawable createGradientDrawable(String color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Inserting "80" after '#' adds an alpha byte of 0x80, so "#FF5500" becomes "#80FF5500", a
        // half-transparent fill.
        gradientDrawable.setColor(Color.parseColor(color.replace("#", "#80")));
        gradientDrawable.setStroke(WindowUtils.dp2Px(1), Color.parseColor(color));
        gradientDrawable.setCornerRadius(WindowUtils.dp2Px(10));
        return gradientDrawable;
    }

    @Override
    protected int getLabelTextColor(String hobbyColor) {
        // White is used regardless of the hobby color.
        return Color.WHITE;
    }
}
