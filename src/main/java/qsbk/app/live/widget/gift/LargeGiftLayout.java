/*
 * Queues gift messages and plays their animation files one at a time in an AnimView, with the
 * sender and the content as a centred title. Visibility doubles as the busy flag. addGift starts
 * playback only when the layout is not visible, and each completion posts playNext, which either
 * plays the next queued message or hides the layout once the queue is empty. isSupportLargeAnim is
 * the check that the gift has a downloaded file; playNext itself only builds the path.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qgame.animplayer.AnimView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.GiftResHelper;
import qsbk.app.core.utils.GiftResSync;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.widget.alphavideo.AlphaVideoAnimListener;

/**
 * Gifts with a full-screen animation in the config (gv) whose file is downloaded; shown over the screen while it
 * plays, one after another.
 */
public class LargeGiftLayout extends FrameLayout {
    private final AnimView mAnimView;
    private final TextView mTitle;
    /**
     * FIFO of the messages waiting behind the one playing; the playing message has already been
     * removed from it.
     */
    private final List<LiveGiftMessage> mWaitingItems = new ArrayList<>();

    public LargeGiftLayout(Context context) {
        this(context, null);
    }

    public LargeGiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimView = new AnimView(context);
        // a failed animation ends as a completed one
        mAnimView.setAnimListener(new AlphaVideoAnimListener() {
            @Override
            public void onVideoComplete() {
                // Posted, so that playNext runs from this view's message queue and not inside the
                // player's callback.
                post(LargeGiftLayout.this::playNext);
            }
        });
        addView(mAnimView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(0xFFFFF13E);
        mTitle.setTextSize(20);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    private static String getResTag(LiveGiftMessage message) {
        // The same tag serves the download check and the file path, so both refer to the same
        // resource.
        return GiftResSync.ALPHA_VIDEO_PREFIX + message.getGiftId();
    }

    public boolean isSupportLargeAnim(LiveGiftMessage message) {
        GiftData gift = ConfigInfoUtil.instance().getGiftDataById(message.getGiftId());
        // All three must hold: the gift is in the config, its gv is not null, and its resource is
        // downloaded.
        return gift != null && gift.gv != null && GiftResHelper.instance().isGiftResDownloaded(getResTag(message));
    }

    public void addGift(LiveGiftMessage message) {
        mWaitingItems.add(message);
        // While the layout is visible an animation is playing, so the message only waits; playNext
        // reaches it after the current one completes.
        if (getVisibility() != VISIBLE) {
            playNext();
        }
    }

    private void playNext() {
        if (mWaitingItems.isEmpty()) {
            // Hiding is what lets the next addGift start playback directly.
            setVisibility(GONE);
            return;
        }
        LiveGiftMessage message = mWaitingItems.remove(0);
        mTitle.setText(message.getUserName() + " " + message.getContent());
        setVisibility(VISIBLE);
        mAnimView.startPlay(new File(GiftResHelper.instance().getGiftResPath(getResTag(message))));
    }

    public void releaseResource() {
        mWaitingItems.clear();
        // Clears the queue and hides. If an animation is still running, its completion later finds
        // the queue empty and hides again.
        setVisibility(GONE);
    }
}
