// Stand-in for the NewbieGuide library (not served): a highlighted view and its shape.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {
    public enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }

    public final View view;
    public final Shape shape;
    public final int round;
    public final int padding;
    public final HighlightOptions options;
    /** extra insets of the area: left, top, right, bottom */
    public final int[] offsets;

    HighLight(View view, Shape shape, int round, int padding, HighlightOptions options, int[] offsets) {
        this.view = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
        this.options = options;
        this.offsets = offsets;
    }

    /** The area in the coordinates of parent (the guide's anchor). */
    public RectF getRectF(View parent) {
        int[] p = new int[2], v = new int[2];
        parent.getLocationInWindow(p);
        view.getLocationInWindow(v);
        float l = v[0] - p[0] - padding + offsets[0], t = v[1] - p[1] - padding + offsets[1];
        return new RectF(l, t, v[0] - p[0] + view.getWidth() + padding + offsets[2], v[1] - p[1] + view.getHeight() + padding + offsets[3]);
    }
}
