package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.live.model.LiveGiftMessage;

/**
 * Gifts with a full-screen animation in the config (gv); shown over the screen while it plays.
 */
public class LargeGiftLayout extends FrameLayout {
    private static final long SHOW_MILLIS = 4000;
    private final TextView mTitle;

    public LargeGiftLayout(Context context) {
        this(context, null);
    }

    public LargeGiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitle = new TextView(context);
        mTitle.setTextColor(0xFFFFF13E);
        mTitle.setTextSize(20);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    public boolean isSupportLargeAnim(LiveGiftMessage message) {
        GiftData gift = ConfigInfoUtil.instance().getGiftDataById(message.getGiftId());
        return gift != null && gift.gv != null;
    }

    public void addGift(LiveGiftMessage message) {
        mTitle.setText(message.getUserName() + " " + message.getContent());
        setVisibility(VISIBLE);
        removeCallbacks(mHide);
        postDelayed(mHide, SHOW_MILLIS);
    }

    private final Runnable mHide = () -> setVisibility(GONE);

    public void releaseResource() {
        removeCallbacks(mHide);
        setVisibility(GONE);
    }
}
