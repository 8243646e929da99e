/*
 * Offers path checks, deletion, copying and whole-file reading on the local file system. Null or
 * empty paths count as absent. Copy and read failures are logged under TAG and reported as false
 * or null, while deletion results are not reported.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers on plain paths; failures are logged and reported through the return value.
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    public static boolean isFileExist(String path) {
        // A null or empty path counts as not existing.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static void deleteFileIfExist(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Copies src to dest, creating dest's folder; an existing dest is kept unless overwrite is set.
     */
    public static boolean copyfile(File src, File dest, boolean overwrite) {
        // A missing source, or a folder given as source, is rejected.
        if (src == null || !src.isFile() || dest == null) {
            return false;
        }
        if (dest.exists()) {
            if (!overwrite) {
                return false;
            }
            // When overwriting, the existing dest is removed before copying.
            dest.delete();
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "copyfile error " + src + " -> " + dest, e);
            return false;
        }
    }

    public static void deleteDir(String path) {
        deleteDir(path, true);
    }

    /**
     * Deletes everything under path, and path itself when deleteSelf is set.
     */
    public static void deleteDir(String path, boolean deleteSelf) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            return;
        }
        // listFiles returns null for a plain file or on an I/O error, so a file at path skips
        // straight to deleting itself.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recursion empties each subfolder before its own delete, because deleting a
                    // folder that still has content fails.
                    deleteDir(file.getAbsolutePath(), true);
                } else {
                    file.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    public static byte[] fileToBytes(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length at open time, and the loop keeps reading until
            // it is full or the stream ends, since one read may return fewer bytes.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0, len;
            while (off < bytes.length && (len = in.read(bytes, off, bytes.length - off)) > 0) {
                off += len;
            }
            return bytes;
        } catch (IOException e) {
            LogUtils.e(TAG, "fileToBytes error " + path, e);
            return null;
        }
    }
}
