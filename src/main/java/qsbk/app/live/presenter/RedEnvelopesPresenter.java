package qsbk.app.live.presenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import qsbk.app.live.R;

/**
 * The red envelopes of a live room; their entry sits just below the room's top-right banner.
 */
public class RedEnvelopesPresenter extends LivePresenter {
    private int mTopMargin;

    public RedEnvelopesPresenter(Activity activity) {
        super(activity);
    }

    /** Moves the envelope entry below a banner that ends at bottom (px from the top). */
    public void asyncUpdateRedEnvelopesLocation(final int bottom) {
        mTopMargin = bottom;
        final View entry = findViewById(R.id.red_envelopes_entry);
        if (entry != null) {
            entry.post(() -> {
                if (entry.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) entry.getLayoutParams()).topMargin = bottom;
                    entry.requestLayout();
                }
            });
        }
    }

    public int getTopMargin() {
        return mTopMargin;
    }
}
