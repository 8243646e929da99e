// Stand-in for the maker's video library (native RTMP publisher, not served). It sends nothing:
// prepare reports a connection when a URL is set (an error otherwise), start/stop keep their
// state, mute does nothing, and the frames the renderer hands it are counted as sent.
package qsbk.app.ye.videotools.live;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MediaPublisher {
    public interface OnConnectedListener {
        void onConnected(MediaPublisher publisher);
    }

    public interface OnInfoListener {
        void onInfo(MediaPublisher publisher, int what, int extra);
    }

    public interface OnErrorListener {
        void onError(MediaPublisher publisher, int what, int extra);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnConnectedListener mConnectedListener;
    private OnInfoListener mInfoListener;
    private OnErrorListener mErrorListener;
    private String mUrl;
    private int mWidth, mHeight;
    private int[] mBitrateLevels;
    private boolean mStarted;
    private long mVideoBytes;

    public static MediaPublisher create() {
        return new MediaPublisher();
    }

    public void setOnConnectListener(OnConnectedListener l) { mConnectedListener = l; }

    public void setOnInfoListener(OnInfoListener l) { mInfoListener = l; }

    public void setOnErrorListener(OnErrorListener l) { mErrorListener = l; }

    public void setURL(String url) { mUrl = url; }

    public void setDimension(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setBitrateLevels(int[] levels) { mBitrateLevels = levels; }

    public void prepare(boolean audioOnly) {
        mHandler.post(() -> {
            if (TextUtils.isEmpty(mUrl)) {
                if (mErrorListener != null) mErrorListener.onError(this, 0, 5);
            } else if (mConnectedListener != null) {
                mConnectedListener.onConnected(this);
            }
        });
    }

    public void start() {
        if (TextUtils.isEmpty(mUrl)) throw new IllegalStateException("no url");
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public boolean isStarted() { return mStarted; }

    public void mute(boolean mute) { }

    public void onVideoFrame(int texture, int width, int height) {
        if (mStarted) mVideoBytes += (long) width * height * 3 / 2;
    }

    public void getBitrateInfo(StatisticsInfo info) {
        info.mVideoSendDataSize = mVideoBytes;
        info.mAudioSendDataSize = 0;
        info.mDelayMS = 0;
    }
}
