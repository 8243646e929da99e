/*
 * Draws count plain views in a centred horizontal row. The size, spacing and drawable setters only
 * affect dots made by the next setDotCount, and setSelectedDot repaints every dot.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of page dots; the selected one gets the selected drawable.
 */
public class DotView extends LinearLayout {

    /**
     * A resource id of 0 means unset; setSelectedDot then leaves that dot's background alone.
     */
    private int mDotNormal;
    private int mDotSelected;
    private int mLeftMargin;
    private int mDotHeight = LayoutParams.WRAP_CONTENT;
    private int mDotWide = LayoutParams.WRAP_CONTENT;
    private int mSelected;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setDotNormal(int drawableRes) {
        mDotNormal = drawableRes;
    }

    public void setDotSelected(int drawableRes) {
        mDotSelected = drawableRes;
    }

    public void setLeftMargin(int leftMargin) {
        mLeftMargin = leftMargin;
    }

    public void setDotHeight(int dotHeight) {
        mDotHeight = dotHeight;
    }

    public void setDotWide(int dotWide) {
        mDotWide = dotWide;
    }

    public void setDotCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            LayoutParams lp = new LayoutParams(mDotWide, mDotHeight);
            // Only the gaps between dots get a margin: 3 dots with margin 8 get 0, 8, 8.
            lp.leftMargin = i == 0 ? 0 : mLeftMargin;
            addView(new View(getContext()), lp);
        }
        // The previous selection survives if it still fits: a selection of 4 with a new count of 3
        // falls back to 0.
        setSelectedDot(mSelected < count ? mSelected : 0);
    }

    public void setSelectedDot(int index) {
        // An index outside the dots is still stored, and every dot then gets the normal drawable.
        mSelected = index;
        for (int i = 0; i < getChildCount(); i++) {
            int res = i == index ? mDotSelected : mDotNormal;
            if (res != 0) {
                getChildAt(i).setBackgroundResource(res);
            }
        }
    }
}
