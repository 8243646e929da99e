package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed's player widget: holds its control view, its loop and playable flags and the listeners
 * told about playback details.
 */
public class QBPlayerView extends FrameLayout {
    protected final List<OnMinutiaListener> mMinutiaListeners = new ArrayList<>();
    protected View mControlView;
    protected boolean mLoop = true;
    protected boolean mPlayable = true;

    public QBPlayerView(Context context) {
        super(context);
    }

    public QBPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public void setPlayable(boolean playable) {
        mPlayable = playable;
    }

    public void addOnMinutiaListener(OnMinutiaListener listener) {
        mMinutiaListeners.add(listener);
    }

    public void setControlView(View controlView) {
        mControlView = controlView;
    }

    /**
     * Told about playback details; every step does nothing unless overridden.
     */
    public static class OnMinutiaListener {
    }
}
