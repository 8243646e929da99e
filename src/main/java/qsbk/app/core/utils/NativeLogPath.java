package qsbk.app.core.utils;

/**
 * Builds the native log file path once, creating its folder on first use, and returns the same
 * string afterwards.
 */
public class NativeLogPath {
    private static String mNativePath;

    /**
     * Synchronized so that concurrent first calls create the folder and set the path only once.
     */
    public synchronized static String getNativeLogPath() {
        if (mNativePath != null) {
            return mNativePath;
        }
        String dir = CachePath.getNativeLogPath();
        SdcardUtils.createFolder(dir);
        mNativePath = dir + "/native.log";
        return mNativePath;
    }
}
