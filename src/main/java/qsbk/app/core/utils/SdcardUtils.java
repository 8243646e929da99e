/*
 * Checks the external storage state and creates directories.
 */
package qsbk.app.core.utils;

import android.os.Environment;

import java.io.File;

public class SdcardUtils {

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean createFolder(String path) {
        File dir = new File(path);
        // False when a plain file already holds the path or mkdirs fails.
        return dir.isDirectory() || dir.mkdirs();
    }
}
