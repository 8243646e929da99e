// Stand-in for the maker's native video player library, which no registry serves: it hands playback
// to android.media.MediaPlayer and passes its callbacks on.
package qsbk.app.ye.videotools.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class VideoPlayer {

    public interface OnPreparedListener {
        void onPrepared(VideoPlayer player);
    }

    public interface OnErrorListener {
        void onError(VideoPlayer player, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(VideoPlayer player, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(VideoPlayer player);
    }

    private static final long SOURCE_ERROR_DELAY = 1000;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnCompletionListener mOnCompletionListener;
    private boolean mFailed;

    public static VideoPlayer create() {
        return new VideoPlayer();
    }

    private VideoPlayer() {
        mPlayer.setOnPreparedListener(mp -> {
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            error(what, extra);
            return true;
        });
        mPlayer.setOnInfoListener((mp, what, extra) -> {
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(this, what, extra);
            }
            return true;
        });
        mPlayer.setOnCompletionListener(mp -> {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(this);
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setVolumeRate(float rate) {
        mPlayer.setVolume(rate, rate);
    }

    /**
     * A negative count loops without end.
     */
    public void setLoop(int count) {
        mPlayer.setLooping(count < 0);
    }

    public void setSurface(Surface surface, int width, int height) {
        mPlayer.setSurface(surface);
    }

    public void setDataSource(String path) {
        try {
            mPlayer.setDataSource(path);
        } catch (Exception e) {
            mFailed = true;
            // told after the time a load attempt takes, as a player reports a bad source
            mHandler.postDelayed(() -> error(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO), SOURCE_ERROR_DELAY);
        }
    }

    public void prepareAsync() {
        if (!mFailed) {
            try {
                mPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                error(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        if (!mFailed) {
            mPlayer.start();
        }
    }

    public void pause() {
        if (!mFailed && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stop() {
        if (!mFailed) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mPlayer.release();
    }

    public long getDuration() {
        return mFailed ? 0 : mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mFailed ? 0 : mPlayer.getCurrentPosition();
    }

    private void error(int what, int extra) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(this, what, extra);
        }
    }
}
