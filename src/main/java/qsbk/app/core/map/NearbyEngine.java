/*
 * Supplies a singleton ILocationManager that answers requests from the platform's passive
 * last-known fix, and saves or loads one Location as Gson JSON in preferences. getLocation
 * registers the callback and reads the fix at once, then posts the answer to the app handler. The
 * callback therefore runs later, never inside the call, and calling remove before the post runs
 * suppresses the answer.
 */
package qsbk.app.core.map;

import android.content.Context;
import android.location.LocationManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * Locations from the device's last known fix (no map SDK here: no address, city or district), and
 * the last saved one.
 */
public class NearbyEngine {
    public static final int TYPE_OK = 0;
    public static final int TYPE_NO_FIX = 62;
    private static final String KEY_LAST_LOCATION = "last_location";
    private static final NearbyEngine INSTANCE = new NearbyEngine();

    private final ILocationManager mLastLocationManager = new ILocationManager() {
        private final List<ILocationCallback> mCallbacks = new ArrayList<>();

        @Override
        public int getLocation(ILocationCallback callback) {
            // The contains check keeps a callback from being listed twice on repeated requests.
            if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
            android.location.Location last = null;
            try {
                LocationManager lm = (LocationManager) AppUtils.getInstance().getAppContext().getSystemService(Context.LOCATION_SERVICE);
                last = lm != null ? lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) : null;
            } catch (SecurityException ignored) {
            }
            final android.location.Location fix = last;
            AppUtils.getInstance().getHandler().post(() -> {
                // Skips callbacks removed between the request and this posted run.
                if (!mCallbacks.contains(callback)) return;
                if (fix != null) {
                    callback.onLocation(TYPE_OK, fix.getLatitude(), fix.getLongitude(), "", "", "");
                } else {
                    callback.onLocation(TYPE_NO_FIX, 0, 0, "", "", "");
                }
            });
            // Always 0 here; failures reach the callback as TYPE_NO_FIX instead.
            return 0;
        }

        @Override
        public void remove(ILocationCallback callback) {
            mCallbacks.remove(callback);
        }
    };

    public static NearbyEngine instance() {
        return INSTANCE;
    }

    public ILocationManager getLastLocationManager() {
        return mLastLocationManager;
    }

    public static void saveLastLocationToLocal(Location location) {
        PreferenceUtils.instance().putString(KEY_LAST_LOCATION, new Gson().toJson(location));
    }

    /**
     * The saved location; with onlyWithCity, only one that names its city.
     */
    public static Location getLastSavedLocation(boolean onlyWithCity) {
        String json = PreferenceUtils.instance().getString(KEY_LAST_LOCATION, null);
        Location location = json == null ? null : new Gson().fromJson(json, Location.class);
        // Null when nothing was saved or the JSON parses to null. Because && binds tighter than
        // ||, the city test applies only when onlyWithCity is true.
        return location != null && (!onlyWithCity || location.city != null && !location.city.isEmpty()) ? location : null;
    }
}
