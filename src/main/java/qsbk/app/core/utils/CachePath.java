/*
 * Picks one root folder when the class loads: "/Remix" under the external files directory if the
 * SD card is mounted, else under the internal cache directory. It creates that folder and logs the
 * chosen path. Each getter appends a fixed subfolder name to whatever the root currently is. Only
 * the static block creates a directory; subfolders and any root given to setRootPath are not
 * created here.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class CachePath {
    private static final String ROOT_DIR = "/Remix";
    public static String sRootPath;

    static {
        Context ctx = AppUtils.getInstance().getAppContext();
        if (SdcardUtils.isSDCardMounted()) {
            sRootPath = ctx.getExternalFilesDir("") + ROOT_DIR;
        } else {
            sRootPath = ctx.getCacheDir() + ROOT_DIR;
        }
        try {
            File rootDirectory = new File(sRootPath);
            // Also covers the case where a plain file already sits at the root path.
            if (!rootDirectory.exists() || rootDirectory.isFile()) {
                rootDirectory.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("CachePath", "static{ mRootPath = " + sRootPath + " }");
    }

    /**
     * A null or empty argument is ignored and the previous root stays. Paths built earlier are not
     * updated.
     */
    public static void setRootPath(String rootPath) {
        if (!TextUtils.isEmpty(rootPath)) {
            sRootPath = rootPath;
        }
    }

    public static String getRootPath() {
        return sRootPath;
    }

    public static File getRootFile() {
        return new File(sRootPath);
    }

    /**
     * Each path ends with a slash so callers can append a file name directly; with root
     * ".../Remix" this gives ".../Remix/.Temp/".
     */
    public static String getDownloadTempPath() {
        return sRootPath + "/.Temp/";
    }

    public static String getResPath() {
        return sRootPath + "/.Res/";
    }

    public static String getGiftPath() {
        return sRootPath + "/.Animation/";
    }

    public static String getVideoGiftPath() {
        return sRootPath + "/.VideoAnimation/";
    }

    public static String getAlphaVideoPath() {
        return sRootPath + "/.AlphaVideo/";
    }

    public static String getVideoAlphaVideoPath() {
        return sRootPath + "/.VideoAlphaVideo/";
    }

    public static String getComboPath() {
        return sRootPath + "/.Combo/";
    }

    public static String getExpressPath() {
        return sRootPath + "/.Express/";
    }

    public static String getMarketPath() {
        return sRootPath + "/.Market/";
    }

    public static String getEnterPath() {
        return sRootPath + "/.Enter/";
    }

    public static String getScenePath() {
        return sRootPath + "/.Scene/";
    }

    public static String getBeautyBundlePath() {
        return sRootPath + "/.BUNDLE/";
    }

    public static String getLogPath() {
        return sRootPath + "/Log/";
    }

    public static String getSavePath() {
        return sRootPath + "/Save/";
    }

    /**
     * Resolves to the same folder as getLogPath.
     */
    public static String getNativeLogPath() {
        return sRootPath + "/Log/";
    }
}
