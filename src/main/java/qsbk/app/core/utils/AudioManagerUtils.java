/*
 * Lazily creates one wrapper around the system AudioManager, fetched from the AppUtils context,
 * and reads the current and maximum volume of a given stream type. The first getInstance call
 * needs AppUtils.init to have run already.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * The app's audio manager and the volumes of its streams.
 */
public class AudioManagerUtils {
    private static AudioManagerUtils sInstance;
    private final AudioManager mAudioManager;

    private AudioManagerUtils() {
        mAudioManager = (AudioManager) AppUtils.getInstance().getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Synchronized so that only one instance is ever created.
     */
    public static synchronized AudioManagerUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AudioManagerUtils();
        }
        return sInstance;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public int getCurrentVolume(int streamType) {
        return mAudioManager.getStreamVolume(streamType);
    }

    public int getMaxVolume(int streamType) {
        return mAudioManager.getStreamMaxVolume(streamType);
    }
}
