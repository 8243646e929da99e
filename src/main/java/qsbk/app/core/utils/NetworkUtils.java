/*
 * Answers connectivity questions from the network that ConnectivityManager reports as active. The
 * network is looked up fresh on each call through the app context from AppUtils, and a missing
 * service or no active network counts as not connected.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current connection, from ConnectivityManager.
 */
public class NetworkUtils {
    private static final NetworkUtils INSTANCE = new NetworkUtils();

    public static NetworkUtils getInstance() {
        return INSTANCE;
    }

    private NetworkInfo getActiveNetworkInfo() {
        // Null comes back both when the connectivity service is unavailable and when no network is
        // active, so each caller treats null as offline.
        ConnectivityManager cm = (ConnectivityManager) AppUtils.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWifiAvailable() {
        NetworkInfo info = getActiveNetworkInfo();
        // A connected mobile network returns false here, even though isNetworkAvailable returns
        // true for it.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "none", "wifi", or the mobile network's subtype name (for example "LTE").
     */
    public String getNetworkDetailType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
    }
}
