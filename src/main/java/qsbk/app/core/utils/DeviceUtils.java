/*
 * Reads the app's version name, the Android ID and the device model, using the context held by
 * AppUtils, which must be initialised first.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

    public static String getAppVersion() {
        Context context = AppUtils.getInstance().getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceId() {
        Context context = AppUtils.getInstance().getAppContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
