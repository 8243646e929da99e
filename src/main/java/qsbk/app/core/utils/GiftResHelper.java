package qsbk.app.core.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where each downloaded gift resource lives, by tag (folder key + id, for example "enter_12"), and which md5s are
 * being downloaded.
 */
public class GiftResHelper {
    private static final GiftResHelper INSTANCE = new GiftResHelper();

    private final Map<String, String> mPaths = new ConcurrentHashMap<>();
    private final Map<String, String> mMd5s = new ConcurrentHashMap<>();
    private final Set<String> mDownloading = ConcurrentHashMap.newKeySet();

    public static GiftResHelper instance() {
        return INSTANCE;
    }

    public boolean isGiftResDownloaded(String tag) {
        String path = mPaths.get(tag);
        return path != null && new File(path).exists();
    }

    public String getGiftResPath(String tag) {
        return mPaths.get(tag);
    }

    public boolean isGiftResDownloaded(String md5, String key, Object id) {
        String tag = key + id;
        return TextUtils.equals(md5, mMd5s.get(tag)) && isGiftResDownloaded(tag);
    }

    public void setGiftResDownloaded(String md5, String key, Object id, String path) {
        String tag = key + id;
        mMd5s.put(tag, md5);
        mPaths.put(tag, path);
        mDownloading.remove(md5);
    }

    /**
     * Asked when a resource is neither known nor on disk, just before its download is queued: the md5 counts as
     * downloading from then on, so a later check does not queue it twice.
     */
    public boolean isGiftResDownloading(String md5) {
        return !mDownloading.add(md5);
    }

    public void removeDownloadingGiftRes(String md5) {
        mDownloading.remove(md5);
    }
}
