package qsbk.app.live.byteDance.utils;

import android.os.SystemClock;

public class CommonUtils {
    private static final long MIN_CLICK_INTERVAL = 300;
    private static long sLastClickTime;

    /** True when this click comes less than MIN_CLICK_INTERVAL ms after the last one. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClickTime < MIN_CLICK_INTERVAL;
        sLastClickTime = now;
        return fast;
    }
}
