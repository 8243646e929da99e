/*
 * Counts down on the main looper by posting mTick. start fixes an absolute stop time from the
 * remaining millis. Each tick recomputes what is left from elapsedRealtime, calls onTick and posts
 * itself again, and the last tick calls onFinish. pause saves the remainder and removes the
 * pending tick, so a later start continues from there. cancel sets a flag that turns every later
 * start into a no-op.
 */
package qsbk.app.business.mission;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count-down on the main thread that can be paused: {@link #start()} starts it, or resumes it with what was left
 * at {@link #pause()}; {@link #cancel()} stops it for good.
 */
public abstract class PauseableCountDownTimer {

    private final long mInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mMillisLeft;
    private long mStopTimeInFuture;
    private boolean mRunning;
    private boolean mCancelled;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Stops a tick that runs after pause or cancel has cleared mRunning.
            if (!mRunning) {
                return;
            }
            long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (left <= 0) {
                mRunning = false;
                mMillisLeft = 0;
                onFinish();
            } else {
                mMillisLeft = left;
                onTick(left);
                // onTick may have paused or cancelled the timer, so the tick is posted again only
                // while it is still running.
                if (mRunning) {
                    // Waits at most one interval and never past the end. With 2500 ms left and a
                    // 1000 ms interval, the next tick comes in 1000 ms; with 300 ms left, it comes
                    // at the stop time.
                    mHandler.postDelayed(this, Math.min(left, mInterval));
                }
            }
        }
    };

    public PauseableCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisLeft = millisInFuture;
        mInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized PauseableCountDownTimer start() {
        if (mRunning || mCancelled) {
            return this;
        }
        mRunning = true;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
        mHandler.post(mTick);
        return this;
    }

    public synchronized void pause() {
        if (mRunning) {
            // Clamped at zero, so a pause just past the stop time leaves nothing, and the next
            // start finishes on its first tick.
            mMillisLeft = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
            mRunning = false;
            mHandler.removeCallbacks(mTick);
        }
    }

    public synchronized void cancel() {
        mCancelled = true;
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Also true before the first start, after finishing and after cancel.
     */
    public boolean isPaused() {
        return !mRunning;
    }
}
