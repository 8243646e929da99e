/*
 * Posts runnables, after a delay, to the main thread's Looper through one Handler shared by all
 * callers.
 */
package qsbk.app.utils;

import android.os.Handler;
import android.os.Looper;

public class SchedulerUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runInMainDelay(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
