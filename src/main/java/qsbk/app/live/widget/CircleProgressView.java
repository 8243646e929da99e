/*
 * Draws a full background ring and, over it, a clockwise arc from the top whose sweep is the share
 * progress/max of 360 degrees; setters clamp their inputs and invalidate so the ring redraws.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.core.utils.WindowUtils;

/**
 * A ring filled by progress of max.
 */
public class CircleProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private int mProgress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(WindowUtils.dp2Px(3));
    }

    public void setMaxProgress(int max) {
        // A max of zero or less becomes 1, which keeps the division in onDraw from dividing by
        // zero.
        mMax = max > 0 ? max : 1;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..max: with max 100, a value of 130 is stored as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mPaint.getStrokeWidth();
        // Inset by the stroke width on every side so the stroke, centred on the oval's edge, is
        // not clipped by the view bounds.
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setColor(0x55FFFFFF);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(Color.WHITE);
        // Starts at -90 degrees (the top); progress 25 of max 100 sweeps 360 * 25 / 100 = 90
        // degrees, a quarter ring, drawn after the background so it stays on top.
        canvas.drawArc(mRect, -90, 360f * mProgress / mMax, false, mPaint);
    }
}
