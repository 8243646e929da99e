// Stand-in for the NewbieGuide library (not served): a layout placed beside a highlight (gravity
// LEFT/TOP/RIGHT/BOTTOM of it, padding away), adjustable by subclasses.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.core.Controller;

public class RelativeGuide {
    public static class MarginInfo {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
        public int gravity;
    }

    public final int layout;
    public final int gravity;
    public final int padding;

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    public RelativeGuide(int layout, int gravity) {
        this(layout, gravity, 0);
    }

    public final View getGuideLayout(ViewGroup parent, RectF area, Controller controller) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        onLayoutInflated(view, controller);
        MarginInfo info = new MarginInfo();
        switch (gravity) {
            case Gravity.LEFT:
                info.gravity = Gravity.RIGHT;
                info.rightMargin = (int) (parent.getWidth() - area.left + padding);
                info.topMargin = (int) area.top;
                break;
            case Gravity.TOP:
                info.gravity = Gravity.BOTTOM;
                info.bottomMargin = (int) (parent.getHeight() - area.top + padding);
                info.leftMargin = (int) area.left;
                break;
            case Gravity.RIGHT:
                info.leftMargin = (int) (area.right + padding);
                info.topMargin = (int) area.top;
                break;
            // Any gravity other than LEFT, TOP or RIGHT is placed below the area in this stub; the
            // library places only BOTTOM this way and leaves the margins of any other value at
            // zero.
            default:
                info.topMargin = (int) (area.bottom + padding);
                info.leftMargin = (int) area.left;
                break;
        }
        offsetMargin(info, parent, view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getLayoutParams() != null ? view.getLayoutParams().width : ViewGroup.LayoutParams.WRAP_CONTENT,
                view.getLayoutParams() != null ? view.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = info.gravity;
        lp.leftMargin = info.leftMargin;
        lp.topMargin = info.topMargin;
        lp.rightMargin = info.rightMargin;
        lp.bottomMargin = info.bottomMargin;
        view.setLayoutParams(lp);
        return view;
    }

    protected void onLayoutInflated(View view, Controller controller) {
    }

    protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
    }
}
