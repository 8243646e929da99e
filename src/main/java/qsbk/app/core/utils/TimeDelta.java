package qsbk.app.core.utils;

/**
 * The time passed since it was made.
 */
public class TimeDelta {
    private final long mStart = System.currentTimeMillis();

    public long getDelta() {
        return System.currentTimeMillis() - mStart;
    }

    public float getDeltaSecond() {
        return getDelta() / 1000f;
    }
}
