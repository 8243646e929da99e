/*
 * Keeps one cache object per absolute folder path and stores each string value as the UTF-8 text
 * of one file in that folder. put and getAsString both find the file through getAsFile, so a value
 * written under a key is read back from the same file name. Read and write failures are logged,
 * and a read failure returns null.
 */
package qsbk.app.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * A small string cache in a folder: each key is one file named by the key's hashCode.
 */
public class ACache {
    /**
     * Keyed by absolute path, so two File objects naming the same folder share one instance.
     */
    private static final Map<String, ACache> sInstances = new HashMap<>();

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Synchronized so concurrent first calls for a folder create only one instance.
     */
    public static synchronized ACache get(File dir) {
        ACache cache = sInstances.get(dir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(dir);
            sInstances.put(dir.getAbsolutePath(), cache);
        }
        return cache;
    }

    /**
     * The file that holds key, whether or not it exists yet.
     */
    public File getAsFile(String key) {
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        File file = getAsFile(key);
        try {
            Files.write(file.toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e("ACache", "put error " + key, e);
        }
    }

    public synchronized String getAsString(String key) {
        File file = getAsFile(key);
        // A key that was never written returns null without any file read.
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e("ACache", "get error " + key, e);
            return null;
        }
    }
}
