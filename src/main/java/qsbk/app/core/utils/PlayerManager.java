/*
 * Each getInstance call builds a new holder for the given audio stream type, so state belongs to
 * each instance. play first stops the current sound, which also fires the previous callback, then
 * prepares the new sound asynchronously and starts it once it is ready.
 */
package qsbk.app.core.utils;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one sound at a time on a stream; onStop is told when the sound stops or ends.
 */
public class PlayerManager {
    public interface PlayCallback {
        void onStop();
    }

    private final int mStreamType;
    private MediaPlayer mPlayer;
    private PlayCallback mCallback;

    private PlayerManager(int streamType) {
        mStreamType = streamType;
    }

    public static PlayerManager getInstance(int streamType) {
        return new PlayerManager(streamType);
    }

    public void play(String uri, boolean loop, PlayCallback callback) {
        stop();
        mCallback = callback;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(mStreamType).build());
            mPlayer.setDataSource(AppUtils.getInstance().getAppContext(), Uri.parse(uri));
            mPlayer.setLooping(loop);
            mPlayer.setOnPreparedListener(MediaPlayer::start);
            mPlayer.setOnCompletionListener(mp -> {
                // A one-shot sound releases itself and fires onStop when it ends; a looping one
                // keeps playing.
                if (!loop) stop();
            });
            mPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.e("PlayerManager", "play " + uri, e);
            stop();
        }
    }

    /**
     * True from play until stop, including while the sound is still preparing.
     */
    public boolean isPlaying() {
        return mPlayer != null;
    }

    public void stop() {
        if (mPlayer != null) {
            // stop throws IllegalStateException on a player that never finished preparing; that is
            // ignored so release still runs.
            try {
                mPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (mCallback != null) {
            // The callback is cleared before it runs, so a stop or play called from onStop does
            // not fire it a second time.
            PlayCallback callback = mCallback;
            mCallback = null;
            callback.onStop();
        }
    }

    public void release() {
        stop();
    }
}
