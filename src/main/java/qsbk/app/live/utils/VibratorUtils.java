/*
 * Plays or stops vibration through the system Vibrator service, reached via the app context.
 */
package qsbk.app.live.utils;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import qsbk.app.core.utils.AppUtils;

public class VibratorUtils {
    private static Vibrator vibrator() {
        return (Vibrator) AppUtils.getInstance().getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Vibrates the pattern (off, on, off, on... ms), repeating from index repeat (-1: once).
     */
    public static void vibrator(long[] pattern, int repeat) {
        Vibrator v = vibrator();
        // Devices without a vibrator are skipped, so callers need no check of their own.
        if (v != null && v.hasVibrator()) {
            v.vibrate(VibrationEffect.createWaveform(pattern, repeat));
        }
    }

    public static void cancel() {
        Vibrator v = vibrator();
        // Cancel is sent even to a device without a vibrator; only a missing service is skipped.
        if (v != null) {
            v.cancel();
        }
    }
}
