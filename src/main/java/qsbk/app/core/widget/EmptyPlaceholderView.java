/*
 * Inflates its layout into itself and switches between a progress view and a message. Each show
 * call makes the whole view visible, while hide removes it from the layout.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.core.R;

/**
 * The older placeholder: a spinner while loading, or a text that can be tapped to retry.
 */
public class EmptyPlaceholderView extends LinearLayout {

    public interface OnEmptyClickListener {
        void onEmptyClick(View view);
    }

    private final View mProgress;
    private final TextView mText;

    public EmptyPlaceholderView(Context context) {
        this(context, null);
    }

    public EmptyPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.empty_placeholder_view, this);
        mProgress = findViewById(R.id.empty_progress);
        mText = findViewById(R.id.empty_text);
    }

    /**
     * GONE rather than INVISIBLE, so the space is freed.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public void showProgressBar() {
        mProgress.setVisibility(VISIBLE);
        mText.setVisibility(GONE);
        // The retry listener is dropped while loading, so taps during a load do nothing.
        setOnClickListener(null);
        setVisibility(VISIBLE);
    }

    public void setEmptyTextAndAction(int textRes, final OnEmptyClickListener listener) {
        mProgress.setVisibility(GONE);
        mText.setText(textRes);
        mText.setVisibility(VISIBLE);
        // The listener is adapted to a click listener; a null listener leaves taps with no action.
        setOnClickListener(listener == null ? null : listener::onEmptyClick);
        setVisibility(VISIBLE);
    }
}
