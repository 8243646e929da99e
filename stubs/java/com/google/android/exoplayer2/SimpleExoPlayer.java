// Stand-in for ExoPlayer 2 (Google's Maven only, not served here): the members the app calls, with
// playback handed to android.media.MediaPlayer and its events told to the Exo-style listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {

    private static final long SOURCE_ERROR_DELAY = 1000;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> mListeners = new ArrayList<>();
    private final List<VideoListener> mVideoListeners = new ArrayList<>();
    private MediaPlayer mPlayer;
    private MediaItem mMediaItem;
    private Surface mSurface;
    private float mVolume = 1;
    private int mRepeatMode = REPEAT_MODE_OFF;
    private boolean mPlayWhenReady;
    private int mState = STATE_IDLE;

    private SimpleExoPlayer(Context context) {
        mContext = context;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Both arguments are ignored here. No audio attributes reach MediaPlayer and audio focus
         * is never requested, while ExoPlayer applies the attributes and, when asked, handles
         * focus.
         */
        public Builder setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(context);
        }
    }

    public void addListener(Player.EventListener listener) {
        mListeners.add(listener);
    }

    /**
     * These listeners get only size callbacks. Unlike ExoPlayer, this stub never calls
     * onRenderedFirstFrame.
     */
    public void addVideoListener(VideoListener listener) {
        mVideoListeners.add(listener);
    }

    public void setVideoTextureView(TextureView textureView) {
        SurfaceTexture texture = textureView == null ? null : textureView.getSurfaceTexture();
        setSurface(texture == null ? null : new Surface(texture));
        if (textureView != null) {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    setSurface(new Surface(surface));
                    for (VideoListener listener : new ArrayList<>(mVideoListeners)) {
                        listener.onSurfaceSizeChanged(width, height);
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    for (VideoListener listener : new ArrayList<>(mVideoListeners)) {
                        listener.onSurfaceSizeChanged(width, height);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    setSurface(null);
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    private void setSurface(Surface surface) {
        mSurface = surface;
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    public void setMediaItem(MediaItem mediaItem) {
        mMediaItem = mediaItem;
    }

    public void setVolume(float volume) {
        mVolume = volume;
        if (mPlayer != null) {
            mPlayer.setVolume(volume, volume);
        }
    }

    public void setRepeatMode(int repeatMode) {
        mRepeatMode = repeatMode;
        if (mPlayer != null) {
            mPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
        }
        for (Player.EventListener listener : new ArrayList<>(mListeners)) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    /**
     * Loads the media item again from its start.
     */
    public void prepare() {
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        if (mMediaItem == null) {
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setSurface(mSurface);
        mPlayer.setVolume(mVolume, mVolume);
        mPlayer.setLooping(mRepeatMode != REPEAT_MODE_OFF);
        mPlayer.setOnPreparedListener(mp -> {
            changeState(STATE_READY);
            if (mPlayWhenReady) {
                mp.start();
            }
        });
        mPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            for (VideoListener listener : new ArrayList<>(mVideoListeners)) {
                // Rotation is always 0 and the pixel ratio always 1f here, where ExoPlayer passes
                // the stream's own values.
                listener.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
        mPlayer.setOnCompletionListener(mp -> changeState(STATE_ENDED));
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? ExoPlaybackException.TYPE_UNEXPECTED : ExoPlaybackException.TYPE_SOURCE,
                    "media player error " + what + "/" + extra);
            return true;
        });
        try {
            mPlayer.setDataSource(mContext, mMediaItem.uri);
            changeState(STATE_BUFFERING);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // a source that can't be opened is told after the time a load attempt takes
            releasePlayer();
            mHandler.postDelayed(() -> fail(ExoPlaybackException.TYPE_SOURCE, String.valueOf(e.getMessage())), SOURCE_ERROR_DELAY);
        }
    }

    /**
     * Unlike ExoPlayer, a change of play-when-ready here tells no listener. onPlayerStateChanged
     * fires only when the playback state itself changes.
     */
    public void play() {
        mPlayWhenReady = true;
        if (mPlayer != null && mState == STATE_READY) {
            mPlayer.start();
        }
    }

    public void pause() {
        mPlayWhenReady = false;
        if (mPlayer != null && mState == STATE_READY && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mPlayWhenReady = false;
        releasePlayer();
        changeState(STATE_IDLE);
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        releasePlayer();
        mListeners.clear();
        mVideoListeners.clear();
    }

    public long getCurrentPosition() {
        // Every state but READY gives 0 here, where ExoPlayer still reports the position while
        // buffering or after the end.
        return mPlayer != null && mState == STATE_READY ? mPlayer.getCurrentPosition() : 0;
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void fail(int type, String message) {
        releasePlayer();
        changeState(STATE_IDLE);
        ExoPlaybackException error = new ExoPlaybackException(type, message);
        for (Player.EventListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayerError(error);
        }
    }

    private void changeState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        for (Player.EventListener listener : new ArrayList<>(mListeners)) {
            listener.onPlayerStateChanged(mPlayWhenReady, state);
        }
    }
}
