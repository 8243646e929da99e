package qsbk.app.core.map;

/**
 * The last location found this run, with when it was found.
 */
public class LocationCache {
    private static final LocationCache INSTANCE = new LocationCache();
    private Location mLocation;
    private long mTime;

    public static LocationCache getInstance() {
        return INSTANCE;
    }

    /** The cached location if it is at most maxAgeMillis old, else null. */
    public synchronized Location getLocation(long maxAgeMillis) {
        return mLocation != null && System.currentTimeMillis() - mTime <= maxAgeMillis ? mLocation : null;
    }

    public synchronized void setLocation(Location location) {
        mLocation = location;
        mTime = System.currentTimeMillis();
    }
}
