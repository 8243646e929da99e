/*
 * Static accessors for one private SharedPreferences file, "qsbk_app", reached through the
 * application context in QsbkApp.mContext. Writes use apply, so they are queued and written to
 * disk asynchronously.
 */
package qsbk.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import qsbk.app.QsbkApp;

/**
 * The app's own preferences file.
 */
public class SharePreferenceUtils {

    private static final String FILE = "qsbk_app";

    public static SharedPreferences getSharedPreferences() {
        return QsbkApp.mContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean getSharePreferencesBoolValue(String key) {
        // An unset key reads as false.
        return getSharedPreferences().getBoolean(key, false);
    }

    public static void setSharePreferencesValue(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getSharePreferencesValue(String key) {
        // An unset key reads as an empty string.
        return getSharedPreferences().getString(key, "");
    }

    public static void setSharePreferencesValue(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).apply();
    }

    public static void setSharePreferencesValue(String key, String value) {
        getSharedPreferences().edit().putString(key, value).apply();
    }
}
