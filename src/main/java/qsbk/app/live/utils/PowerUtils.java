/*
 * Wraps a screen wake lock and a keyguard lock, both created once in the constructor from the
 * system services. handleWakeLock(true) turns the screen on and keeps it lit while setting the
 * lock screen aside, and handleWakeLock(false) undoes both. If a service is unavailable its lock
 * stays null and is skipped from then on.
 */
package qsbk.app.live.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class PowerUtils {
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;

    public PowerUtils(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // FULL_WAKE_LOCK keeps the screen at full brightness, and ACQUIRE_CAUSES_WAKEUP turns
            // it on at the moment of acquiring.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP/*WAKE UP*/, "qb:VideoWakelock");
        }
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            keyguardLock = keyguardManager.newKeyguardLock("VideoKeyguardLock");
        }
    }
    /**
     * 灭屏后，仍然保持点亮屏幕状态
     */
    private void acquire() {
        // The timed acquire releases itself after 10 minutes even if release is never called.
        if (wakeLock != null)
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        if (keyguardLock != null)
            keyguardLock.disableKeyguard();
    }

    /**
     * 取消屏幕唤醒状态
     */
    private void release() {
        // The isHeld check covers a lock that the 10-minute timeout has already released.
        // Releasing a lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (keyguardLock != null)
            keyguardLock.reenableKeyguard();
    }

    public void handleWakeLock(boolean isAcquire) {
        if (isAcquire) {
            acquire();
        } else {
            release();
        }
    }
}
