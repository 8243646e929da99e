/*
 * Wraps one lazily created SharedPreferences file in typed getters and setters. Every write goes
 * through apply, so the value can be read at once while the disk write happens in the background.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default preferences.
 */
public class PreferenceUtils {
    private static PreferenceUtils sInstance;

    private final SharedPreferences mPreferences;

    private PreferenceUtils(Context context) {
        // The name packageName + "_preferences" is the file that Android's default shared
        // preferences use, so values written here and there are shared.
        mPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceUtils instance() {
        // The first call needs AppUtils to already hold the app context; synchronized keeps two
        // threads from building two wrappers.
        if (sInstance == null) sInstance = new PreferenceUtils(AppUtils.getInstance().getAppContext());
        return sInstance;
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void removeKey(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
