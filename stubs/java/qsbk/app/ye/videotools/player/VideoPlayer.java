// Stand-in for the maker's video library (native player, not served). It decodes nothing: a set
// source prepares (reported on the main thread) and plays until released; no source is an error.
package qsbk.app.ye.videotools.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

public class VideoPlayer {
    public interface OnPreparedListener { void onPrepared(VideoPlayer vp); }

    public interface OnInfoListener { void onInfo(VideoPlayer vp, int what, int extra); }

    public interface OnErrorListener { void onError(VideoPlayer vp, int what, int extra); }

    public interface OnCompletionListener { void onCompletion(VideoPlayer vp); }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mPreparedListener;
    private OnInfoListener mInfoListener;
    private OnErrorListener mErrorListener;
    private OnCompletionListener mCompletionListener;
    private String mSource;
    private Surface mSurface;
    private float mVolume = 1;
    private int mLoop;
    private boolean mPlaying;
    private boolean mReleased;

    public static VideoPlayer create() {
        return new VideoPlayer();
    }

    public void setOnPreparedListener(OnPreparedListener l) { mPreparedListener = l; }

    public void setOnInfoListener(OnInfoListener l) { mInfoListener = l; }

    public void setOnErrorListener(OnErrorListener l) { mErrorListener = l; }

    public void setOnCompletionListener(OnCompletionListener l) { mCompletionListener = l; }

    public void setDataSource(String source) { mSource = source; }

    public String getDataSource() { return mSource; }

    public void setSurface(Surface surface, int width, int height) { mSurface = surface; }

    public void setVolumeRate(float volume) { mVolume = volume; }

    public float getVolumeRate() { return mVolume; }

    public void setLoop(int loop) { mLoop = loop; }

    public void prepareAsync() {
        mHandler.post(() -> {
            if (mReleased) return;
            if (TextUtils.isEmpty(mSource)) {
                if (mErrorListener != null) mErrorListener.onError(this, 4, 0);
            } else if (mPreparedListener != null) {
                mPreparedListener.onPrepared(this);
            }
        });
    }

    public void start() {
        if (!mReleased) mPlaying = true;
    }

    public boolean isPlaying() { return mPlaying; }

    public void release() {
        mReleased = true;
        mPlaying = false;
    }
}
