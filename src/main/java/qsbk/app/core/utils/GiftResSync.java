/*
 * Keeps gift animation files on local storage in step with the downloaded config. A throttled
 * check runs at most about once a minute and retries itself through a delayed post on the app
 * handler. It hands work to a three-thread background pool, which builds one okdownload
 * DownloadContext holding every resource not yet recorded, present on disk or in flight, and
 * starts those downloads in parallel. Each finished download goes back to the pool, where it is
 * md5-checked and unzipped (zips) or copied into a folder chosen by its key, then recorded in
 * GiftResHelper and reported to an optional listener. All state is static: mLastUpdateTime is both
 * the throttle clock and a download-activity heartbeat, and hasNewTask and buildingTask gate
 * rebuilding.
 */
package qsbk.app.core.utils;

import android.os.Process;
import android.text.TextUtils;

import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

import qsbk.app.core.model.EnterAnim;
import qsbk.app.core.model.FrameAnimationData;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.net.response.ConfigResponse;

public class GiftResSync {
    public static final String TAG = GiftResSync.class.getSimpleName();
    private static final int CHECK_UPDATE_INTERVAL = 60 * 1000; // 1min
    /**
     * Both task building and post-download processing share these three low-priority threads, so
     * work beyond three concurrent jobs waits in the pool's queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3, new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, "GiftResExecutor", true));

    /**
     * Held softly, so a registered listener can still be garbage collected; once it is, completion
     * notices are silently dropped.
     */
    private static SoftReference<GiftResSyncListener> mGiftResSyncListener = null;
    /**
     * Set on the first build and used as the parent folder of the DownloadContext and of every
     * bound task.
     */
    private static File mDownloadPathFile;
    /**
     * Stamped when a check starts and again by download callbacks, so a download that keeps
     * reporting pushes back both the next check and its cancel-all.
     */
    private static long mLastUpdateTime;
    /**
     * Starts true so the first checkUpdate() goes ahead; each build clears it and bindDownloadTask
     * sets it again when a task is bound, so after a build that bound nothing, checkUpdate() does
     * nothing.
     */
    private static volatile boolean hasNewTask = true;
    /**
     * Raised while a build runs so a second build arriving meanwhile returns at once.
     */
    private static volatile boolean buildingTask = false;
    /**
     * Chosen once, on the first build: true fetches every live gift set, false only the video and
     * one-gift lists.
     */
    private static boolean mDownloadLiveGiftRes;

    static {
        // Download connections reuse the settings of the app's shared OkHttp client.
        OkHttpClient.Builder okHttpBuilder = OkHttpNetwork.getOkHttpClient().newBuilder();
        OkDownload.Builder downloadBuilder = new OkDownload.Builder(AppUtils.getInstance().getAppContext());
        downloadBuilder.connectionFactory(new DownloadOkHttp3Connection.Factory().setBuilder(okHttpBuilder));
        OkDownload okDownload = downloadBuilder.build();

        try {
            // If the singleton can't be set, the failure is swallowed and whatever instance
            // OkDownload already holds is used.
            OkDownload.setSingletonInstance(okDownload);
        } catch (Throwable e) {

        }
        //设置同时运行的最大值;
        DownloadDispatcher.setMaxParallelRunningCount(AppUtils.getInstance().isLowSpecificationDevice() ? 2 : 3);
        // okdownload's own console logging is switched on only in loggable builds.
        if (LogUtils.LOGGABLE) {
            Util.enableConsoleLog();
        }
    }

    /**
     * Returns without checking when the last build bound no task; checkUpdate(boolean) and the
     * delayed runnable skip this gate.
     */
    public static void checkUpdate() {
        if (hasNewTask) {
            checkUpdate(false);
        }
    }

    /**
     * Example: last stamp at t=0, call at t=30 s gives delta 30000 < 60000, so the check is
     * deferred by 30 s; at t=60 s it proceeds.
     */
    public static void checkUpdate(boolean onlyWifi) {
        long delta = System.currentTimeMillis() - mLastUpdateTime;
        LogUtils.d(TAG, "check update onlyWifi: " + onlyWifi + ", delta: " + delta);
        if (delta < CHECK_UPDATE_INTERVAL) {
            checkUpdateDelayed();
            return;
        }

        // Reaching here with a nonzero stamp means nothing has stamped it for a minute, so queued
        // and running downloads are treated as stalled and cancelled before rebuilding; the very
        // first check, with a zero stamp, skips this.
        if (mLastUpdateTime > 0) {
            LogUtils.d(TAG, "check update cancel all download task, because download task timeout and pending");
            try {
                OkDownload.with().downloadDispatcher().cancelAll();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Stamped before the network test, so even an attempt that stops at that test counts
        // toward the one-minute throttle.
        mLastUpdateTime = System.currentTimeMillis();

        // onlyWifi demands Wi-Fi, a plain check any network; returning here schedules no retry.
        if (!NetworkUtils.getInstance().isNetworkAvailable() || (onlyWifi && !NetworkUtils.getInstance().isWifiAvailable())) {
            LogUtils.d(TAG, "check update failed when network is not available or storage space is not enough");
            return;
        }

        // Building reads config and may hash files on disk, so it runs on the pool rather than the
        // caller's thread.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                buildDownloadTask();
            }
        });
    }

    /**
     * Public and callable from any thread; a direct call skips both the throttle and the network
     * test of checkUpdate.
     */
    public static void buildDownloadTask() {
        LogUtils.d(TAG, "build download task start");
        ConfigResponse config = ConfigInfoUtil.instance().getConfig();
        // all_gift_data is required even in video-only mode, because the first build prunes
        // folders by its keys.
        if (config == null || config.all_gift_data == null) {
            LogUtils.d(TAG, "build download task failed: config is null");
            return;
        }

        if (buildingTask) {
            return;
        }

        // hasNewTask is cleared before binding so that afterwards it is true only if this build
        // bound at least one task.
        synchronized (GiftResSync.class) {
            buildingTask = true;
            hasNewTask = false;
        }

        // Runs once per process, so the mode choice and folder pruning reflect the config present
        // at the first build.
        if (mDownloadPathFile == null) {
            mDownloadPathFile = new File(CachePath.getDownloadTempPath());
            // made before the parallel tasks start: each creates a missing folder itself, and all but one fail
            mDownloadPathFile.mkdirs();
            mDownloadLiveGiftRes = isDownloadLiveGiftResRequired();
            deleteOverdueFiles(config);
        }

        DownloadContext.Builder builder = new DownloadContext.QueueSet()
                .setParentPathFile(mDownloadPathFile)
                .commit();

        // The same gift id can be bound under several keys (such as giftId_ and combo_), each
        // stored in its own cache folder.
        if (mDownloadLiveGiftRes) {
            //下载所有礼物
            downloadAllGiftRes(builder, config.all_gift_data);
            //下载道具礼物
            downloadGiftListRes(builder, config.anime_effect, null);
            //下载表情礼物
            downloadGiftListRes(builder, config.express_effect, EXPRESS_PREFIX);
            //下载入场礼物
            downloadEnterAnimRes(builder);
        } else {
            // In video-only mode the key is forced to giftId_, so every resource of these gifts,
            // gv, gb and gc included, goes to the gift folder and takes gift-box priority.
            downloadGiftListRes(builder, ConfigInfoUtil.instance().mVideoGiftData, GIFT_ID_PREFIX);
            downloadGiftListRes(builder, ConfigInfoUtil.instance().mOneGiftData, GIFT_ID_PREFIX);
        }

        if (hasNewTask) {
            // Callbacks that show activity refresh mLastUpdateTime, which keeps the next check
            // from treating a progressing download as stalled and cancelling it.
            builder.build().startOnParallel(new DownloadListener3() {
                @Override
                public void retry(com.liulishuo.okdownload.DownloadTask task, ResumeFailedCause cause) {
                    LogUtils.d(TAG, "retry " + task.getTag() + " -> " + task.getUrl() + " " + cause.name());
                }

                @Override
                public void connected(com.liulishuo.okdownload.DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                    LogUtils.d(TAG, "connected " + task.getTag() + " -> " + task.getUrl() + " " + currentOffset + "/" + totalLength + "(" + blockCount + ")");
                    mLastUpdateTime = System.currentTimeMillis();
                }

                @Override
                public void progress(com.liulishuo.okdownload.DownloadTask task, long currentOffset, long totalLength) {
                    LogUtils.d(TAG, "progress " + task.getTag() + " -> " + task.getUrl() + " " + currentOffset + "/" + totalLength);
                    mLastUpdateTime = System.currentTimeMillis();
                }

                @Override
                protected void started(com.liulishuo.okdownload.DownloadTask task) {
                    LogUtils.d(TAG, "started " + task.getTag() + " -> " + task.getUrl());
                    mLastUpdateTime = System.currentTimeMillis();
                }

                @Override
                protected void completed(final com.liulishuo.okdownload.DownloadTask task) {
                    LogUtils.d(TAG, "completed " + task.getTag() + " -> " + task.getUrl());
                    mLastUpdateTime = System.currentTimeMillis();
                    // Unzipping, hashing and encoding are moved off the callback thread onto the
                    // pool.
                    handleTaskWhenComplete(task);
                }

                @Override
                protected void canceled(com.liulishuo.okdownload.DownloadTask task) {
                    LogUtils.d(TAG, "canceled " + task.getTag() + " -> " + task.getUrl());
                    // Dropping the in-flight mark by md5 lets the next isGiftResDownloaded call
                    // return false, so the resource is bound again on a later build.
                    handleTaskWhenErrorOrCanceled(task);
                }

                @Override
                protected void error(com.liulishuo.okdownload.DownloadTask task, Exception e) {
                    LogUtils.d(TAG, "error " + task.getTag() + " -> " + task.getUrl() + ", error: " + e);
                    handleTaskWhenErrorOrCanceled(task);
                    // Errors schedule a retry check; cancellations don't, since the cancel-all
                    // comes from a check that is already rebuilding.
                    checkUpdateDelayed();
                }

                @Override
                protected void warn(com.liulishuo.okdownload.DownloadTask task) {
                    LogUtils.d(TAG, "warn " + task.getTag() + " -> " + task.getUrl());
                }
            });

            // A follow-up check is queued after starting; while downloads keep stamping, each
            // later check is deferred again rather than cancelling them.
            checkUpdateDelayed();
        } else {
            LogUtils.d(TAG, "without new task");
            // With nothing to fetch, the pending retry is removed, ending the chain of delayed
            // checks until checkUpdate is called again.
            AppUtils.getInstance().getHandler().removeCallbacks(mCheckUpdateRunnable);
        }

        buildingTask = false;
    }

    /**
     * Clears only the in-flight mark, keyed by md5; the partial file is left to okdownload and the
     * temp-folder cleanup.
     */
    private static void handleTaskWhenErrorOrCanceled(com.liulishuo.okdownload.DownloadTask task) {
        Object tag = task.getTag();
        if (tag instanceof GiftResTag) {
            GiftResTag giftResTag = (GiftResTag) tag;
            GiftResHelper.instance().removeDownloadingGiftRes(giftResTag.md5);
        }
    }

    /**
     * The tag carries where the file belongs: the key's folder plus the id. Zips are verified
     * against the tag md5, the expected value from config and also the temp file name, then
     * unpacked into that folder; any other file is copied to that path as a single file. Only a
     * successful unpack or copy records the resource in GiftResHelper and notifies the listener.
     */
    private static void handleTaskWhenComplete(final com.liulishuo.okdownload.DownloadTask task) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final File file = task.getFile();
                if (file == null || !file.exists()) {
                    return;
                }

                Object object = task.getTag();
                if (object instanceof GiftResTag) {
                    GiftResTag tag = (GiftResTag) object;
                    final String giftId = tag.giftId;
                    final String extension = tag.extension;
                    final String md5 = tag.md5;
                    final String key = tag.key;
                    final String destFilePath = getPathByKey(key) + giftId;

                    // The extension is the URL text after its last dot and the comparison is
                    // case-sensitive, so only a lowercase "zip" takes the unpack path.
                    if (extension.equals("zip")) {
                        File destFile = new File(destFilePath);
                        if (destFile.exists()) {
                            // The old folder is removed first so an updated archive never mixes
                            // its files with a previous version's.
                            FileUtils.deleteDir(destFilePath, true);
                        }

                        destFile.mkdirs();
                        final String srcFilePathName = file.getAbsolutePath();
                        if (file.exists() && destFile.exists()) {
                            // On a mismatch both the folder and the archive are deleted, so a
                            // later isGiftResDownloaded finds nothing and the resource is fetched
                            // again.
                            String originMd5 = Md5Utils.getMd5ByFile(file, true);
                            if (!md5.equals(originMd5)) {
                                FileUtils.deleteDir(destFilePath, true);
                                FileUtils.deleteFileIfExist(srcFilePathName);
                            } else {
                                try {
                                    CompressUtils.unZipFile(srcFilePathName, destFilePath, new CompressUtils.CompressListener() {
                                        @Override
                                        public void onFinished() {
                                            FileUtils.deleteFileIfExist(srcFilePathName);
                                            if (!AppUtils.getInstance().isLowSpecificationDevice()) {
                                                // Low-spec devices skip the byte-XOR pass, so their
                                                // folder keeps the original file names and bytes.
                                                encrypt(destFilePath);
                                            }

                                            // Recorded only after extraction finishes, with the
                                            // destination folder as the stored path.
                                            GiftResHelper.instance().setGiftResDownloaded(md5, key, giftId, destFilePath);
                                            notifyGiftResSyncCompleted(giftId);
                                        }
                                    });
                                } catch (Throwable e) {
                                    LogUtils.e(TAG, "unZipFile error " + task.getTag() + " -> " + task.getUrl(), e);
                                    // A failed unpack removes the partial folder; the archive
                                    // stays in the download folder.
                                    FileUtils.deleteDir(destFilePath, true);
                                }
                            }
                        } else {
                            FileUtils.deleteDir(destFilePath, true);
                            FileUtils.deleteFileIfExist(srcFilePathName);
                        }
                    } else {
                        // The temporary file is deleted whether or not the copy succeeds, so a
                        // failed copy is retried only by downloading again.
                        if (FileUtils.copyfile(file, new File(destFilePath), true)) {
                            GiftResHelper.instance().setGiftResDownloaded(md5, key, giftId, destFilePath);
                            notifyGiftResSyncCompleted(giftId);
                        }

                        FileUtils.deleteFileIfExist(file.getAbsolutePath());
                    }
                }
            }
        });
    }

    /**
     * A null map binds nothing; null values are ignored by downloadGiftRes.
     */
    private static void downloadAllGiftRes(DownloadContext.Builder builder, Map<Long, GiftData> giftDataHashMap) {
        if (giftDataHashMap != null) {
            Set<Long> keySet = giftDataHashMap.keySet();
            TreeSet<Long> newKeySet = new TreeSet<>(keySet);

            // 按礼物ID升序依次加入下载队列
            for (Long id : newKeySet) {
                GiftData giftData = giftDataHashMap.get(id);
                downloadGiftRes(builder, giftData, null);
            }
        }
    }

    /**
     * A null key lets each animation type choose its own prefix; a non-null key puts every
     * resource of these gifts under that one key.
     */
    private static void downloadGiftListRes(DownloadContext.Builder builder, Collection<GiftData> giftDataList, String key) {
        if (giftDataList != null && !giftDataList.isEmpty()) {
            for (GiftData giftData : giftDataList) {
                downloadGiftRes(builder, giftData, key);
            }
        }
    }

    /**
     * A gv entry with a non-empty URL replaces the other kinds entirely; otherwise only the first
     * element of each of ga, gb and gc is considered.
     */
    private static void downloadGiftRes(DownloadContext.Builder builder, GiftData giftData, String key) {
        if (giftData == null) {
            return;
        }

        long srcGiftId = giftData.getId();

        //高级动画
        if (giftData.gv != null && !TextUtils.isEmpty(giftData.gv.r)) {
            downloadFrameAnimationData(builder, key == null ? ALPHA_VIDEO_PREFIX : key, srcGiftId, giftData.gv);
        } else {
            //普通动画
            if (giftData.ga != null && giftData.ga.length > 0) {
                downloadFrameAnimationData(builder, key == null ? GIFT_ID_PREFIX : key, srcGiftId, giftData.ga[0]);
            }

            if (giftData.gb != null && giftData.gb.length > 0) {
                downloadFrameAnimationData(builder, key == null ? VIDEO_GIFT_ID_PREFIX : key, srcGiftId, giftData.gb[0]);
            }

            if (giftData.gc != null && giftData.gc.length > 0) {
                downloadFrameAnimationData(builder, key == null ? COMBO_PREFIX : key, srcGiftId, giftData.gc[0]);
            }
        }
    }

    /**
     * Apps other than the special one always fetch live gifts. The special one does so only when
     * the audio-list pref is 1 or the saved tab-order JSON has a "live" entry: '["audio","live"]'
     * gives true, an empty pref or malformed JSON gives false.
     */
    private static boolean isDownloadLiveGiftResRequired() {
        boolean downloadLiveGiftRes = true;

        //声音版本
        if (AppUtils.getInstance().isSpecialApp()) {
            downloadLiveGiftRes = false;
            int tabVisibility = PreferenceUtils.instance().getInt("launch_audio_list_show", 0);
            if (tabVisibility == 1) {
                downloadLiveGiftRes = true;
            } else {
                // 直播
                String tabOrder = PreferenceUtils.instance().getString("launch_tab_order", "");
                if (TextUtils.isEmpty(tabOrder)) {
                    return false;
                } else {
                    try {
                        JSONArray orderNames = new JSONArray(tabOrder);
                        for (int i = 0; i < orderNames.length(); i++) {
                            if (TextUtils.equals(orderNames.optString(i), "live")) {
                                //直播
                                downloadLiveGiftRes = true;
                                break;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return downloadLiveGiftRes;
    }

    // 加密目录下的文件，加密后以 .ecp 后缀保存，.png 后缀会被去掉
    public static void encrypt(String directoryPath) {
        File dir = new File(directoryPath);
        if (!dir.exists()) {
            return;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        for (File file : files) {
            String afterFilePath = file.getAbsolutePath();
            if (!afterFilePath.endsWith(".ecp")) {
                try {
                    byte[] bytes = FileUtils.fileToBytes(afterFilePath);
                    if (bytes != null) {
                        // The bytes are changed in place in the buffer read from the file.
                        encrypt(bytes);
                        if (afterFilePath.endsWith(".png")) {
                            afterFilePath = afterFilePath.substring(0, afterFilePath.length() - 4);
                        }

                        afterFilePath = afterFilePath + ".ecp";
                        File targetFile = new File(afterFilePath);
                        // The source file is deleted only once the encoded copy is written.
                        FileOutputStream fos = new FileOutputStream(targetFile);
                        try {
                            fos.write(bytes);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each of the first 100 bytes (all of them in a shorter file) is XORed with its own index, so
     * running the same loop again restores the original bytes. For example, 0x41 at index 3
     * becomes 0x42. Bytes from index 100 on are left unchanged.
     */
    private static void encrypt(byte bs[]) {
        // 只加密文件的前100个字节，而且用最简单的方式对文件进行加密
        int i = 0;
        while (i < 100 && i < bs.length) {
            bs[i] = (byte) (bs[i] ^ i);
            i += 1;
        }
    }

    /**
     * Each prefix selects a cache folder in getPathByKey and a priority in getPriority.
     */
    private static final String VIDEO_GIFT_ID_PREFIX = "videoGiftId_";
    public static final String ALPHA_VIDEO_PREFIX = "alphaVideoId_";
    private static final String VIDEO_ALPHA_VIDEO_PREFIX = "videoAlphaVideoId_";
    public static final String GIFT_ID_PREFIX = "giftId_";
    public static final String ISLAND_PREFIX = "marketId_";
    public static final String ENTER_PREFIX = "enter_";
    private static final String SCENE_PREFIX = "scene_";
    private static final String COMBO_PREFIX = "combo_";
    private static final String EXPRESS_PREFIX = "express_";

    /**
     * data must be non-null; r is the download URL and m the expected md5.
     */
    public static void downloadFrameAnimationData(DownloadContext.Builder builder, String key, long srcGiftId, FrameAnimationData data) {
        String animUrl = data.r;
        String animMd5 = data.m;
        bindDownloadTask(builder, key, srcGiftId, animUrl, animMd5);
    }

    /**
     * A task is bound only for a valid non-.svga URL with a non-empty md5 that isn't recorded, on
     * disk or in flight. It downloads over one connection into the shared folder under the md5 as
     * file name, reports progress at most every 5 s, and gets its priority from the key and id.
     */
    public static void bindDownloadTask(DownloadContext.Builder builder, String key, Object id, String animUrl, String animMd5) {
        if (UrlConstants.isValidUrl(animUrl) && !animUrl.endsWith(".svga") && !TextUtils.isEmpty(animMd5) && !isGiftResDownloaded(animMd5, key, id)) {
            if (!hasNewTask) {
                hasNewTask = true;
            }

            int priority = getPriority(key, id);

            final com.liulishuo.okdownload.DownloadTask.Builder downloadTaskBuilder = new com.liulishuo.okdownload.DownloadTask.Builder(animUrl, mDownloadPathFile)
                    .setPriority(priority)         // 优先级
                    .setConnectionCount(1)  // 连接数
                    .setMinIntervalMillisCallbackProcess(5 * 1000)   // 回调时间间隔
                    .setReadBufferSize(8 * 1024)  // 读入缓存区大小
                    .setFlushBufferSize(32 * 1024)  // 写入缓存区大小
                    .setFilename(animMd5);         // 文件名

            // Example: ".../res/123.zip" gives "zip"; a URL without any dot gives "".
            int lastIndexOf = animUrl.lastIndexOf(".");
            String extension = lastIndexOf != -1 ? animUrl.substring(lastIndexOf + 1) : "";

            GiftResTag tag = new GiftResTag(id, animMd5, key, extension);
            try {
                // A bind failure is logged and that resource skipped, but hasNewTask has already
                // been raised.
                builder.bind(downloadTaskBuilder).setTag(tag);
            } catch (Exception e) {
                LogUtils.e(TAG, "bind download task error", e);
            }
        }
    }

    /**
     * Enter animations come from the config's own map, with vn as URL and vm as md5, all under the
     * enter_ key.
     */
    public static void downloadEnterAnimRes(DownloadContext.Builder builder) {
        Map<Long, EnterAnim> enterAnimMap = ConfigInfoUtil.instance().getEnterAnimMap();
        if (enterAnimMap != null) {
            for (long id : enterAnimMap.keySet()) {
                EnterAnim enterAnim = enterAnimMap.get(id);
                if (enterAnim == null) {
                    continue;
                }

                bindDownloadTask(builder, ENTER_PREFIX, id, enterAnim.vn, enterAnim.vm);
            }
        }
    }

    /**
     * Checked in order: the helper's record, then the disk, then in-flight state. A non-empty
     * folder (an unpacked zip) counts as present without hashing; a single file must match the md5
     * or is deleted. A hit on disk is written back to the helper, and an in-flight md5 also
     * returns true, so nothing is bound twice.
     */
    public static boolean isGiftResDownloaded(String animMd5, String key, Object id) {
        GiftResHelper instance = GiftResHelper.instance();
        boolean downloaded = instance.isGiftResDownloaded(animMd5, key, id);
        if (downloaded) {
            return true;
        }

        String path = getPathByKey(key);
        File file = new File(path + id);

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            downloaded = files != null && files.length > 0;
        } else if (file.exists() && file.length() > 0) {
            String localFileMd5 = Md5Utils.getMd5ByFile(file, true);
            downloaded = TextUtils.equals(animMd5, localFileMd5);
            if (!downloaded) {
                boolean delete = file.delete();
                LogUtils.d(TAG, "res updated, local file md5 " + localFileMd5 + " not equals remote file md5 " +
                        animMd5 + ", delete " + delete + " and re-download " + key + id);
            }
        }

        if (downloaded) {
            GiftResHelper.instance().setGiftResDownloaded(animMd5, key, id, file.getAbsolutePath());
        } else {
            downloaded = instance.isGiftResDownloading(animMd5);
            LogUtils.d(TAG, "check " + key + id + "#" + animMd5 + " is not download in " + file.getPath() + ", and download status " + downloaded);
        }

        return downloaded;
    }

    /**
     * Any key not listed maps to "", making the resulting path just the id.
     */
    private static String getPathByKey(String key) {
        return key.equals(ALPHA_VIDEO_PREFIX) ? CachePath.getAlphaVideoPath() :
                key.equals(VIDEO_ALPHA_VIDEO_PREFIX) ? CachePath.getVideoAlphaVideoPath() :
                        key.equals(GIFT_ID_PREFIX) ? CachePath.getGiftPath() :
                                key.equals(VIDEO_GIFT_ID_PREFIX) ? CachePath.getVideoGiftPath() :
                                        key.equals(ISLAND_PREFIX) ? CachePath.getMarketPath() :
                                                key.equals(ENTER_PREFIX) ? CachePath.getEnterPath() :
                                                        key.equals(SCENE_PREFIX) ? CachePath.getScenePath() :
                                                                key.equals(COMBO_PREFIX) ? CachePath.getComboPath() :
                                                                        key.equals(EXPRESS_PREFIX) ? CachePath.getExpressPath() : "";
    }

    /**
     * Posted to the app handler and calls checkUpdate(false) directly, so a retry ignores the
     * hasNewTask gate.
     */
    private static Runnable mCheckUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            checkUpdate(false);
        }
    };

    /**
     * The delay equals the time since the last stamp, clamped to 5 s when under 5 s or over a
     * minute. Example: 0.5 s after a stamp gives 5 s; 20 s after gives 20 s, so the check lands 40
     * s after the stamp; 70 s after gives 5 s. Removing first keeps at most one check pending.
     */
    private static void checkUpdateDelayed() {
        long delay = System.currentTimeMillis() - mLastUpdateTime;
        if (delay > CHECK_UPDATE_INTERVAL || delay < 5000) {
            delay = 5_000;
        }
        LogUtils.d(TAG, "check update with delay " + delay);
        AppUtils.getInstance().getHandler().removeCallbacks(mCheckUpdateRunnable);
        AppUtils.getInstance().getHandler().postDelayed(mCheckUpdateRunnable, delay);
    }

    /**
     * Gifts found in a gift box get 10 and other gift or alpha-video ids 5; market and enter get
     * 9, scene 8, combo 7, express 6, and any other key, such as videoGiftId_, 0.
     */
    private static int getPriority(String key, Object id) {
        if (key.equals(ALPHA_VIDEO_PREFIX) || key.equals(GIFT_ID_PREFIX)) {
            if (id instanceof Long) {
                Long giftId = (Long) id;
                return isInGiftBox(giftId) ? 10 : 5;
            } else {
                return 5;
            }
        } else if (key.equals(ISLAND_PREFIX) || key.equals(ENTER_PREFIX)) {
            return 9;
        } else if (key.equals(SCENE_PREFIX)) {
            return 8;
        } else if (key.equals(COMBO_PREFIX)) {
            return 7;
        } else if (key.equals(EXPRESS_PREFIX)) {
            return 6;
        } else {
            return 0;
        }
    }

    /**
     * Searches the live categories first, then the audio ones, for the id in any category's order
     * list.
     */
    public static boolean isInGiftBox(long giftId) {
        List<GiftCategory> liveGiftCategories = ConfigInfoUtil.instance().getGiftCategories();
        if (liveGiftCategories != null && !liveGiftCategories.isEmpty()) {
            for (GiftCategory category : liveGiftCategories) {
                if (category != null && category.order != null && category.order.contains(giftId)) {
                    return true;
                }
            }
        }

        List<GiftCategory> islandGiftCategories = ConfigInfoUtil.instance().getAudioGiftCategories();
        if (islandGiftCategories != null && !islandGiftCategories.isEmpty()) {
            for (GiftCategory category : islandGiftCategories) {
                if (category != null && category.order != null && category.order.contains(giftId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface GiftResSyncListener {
        void onGiftResSyncCompleted(String giftId);
    }

    /**
     * The earlier reference is cleared, so only the newest listener gets notices.
     */
    public static void setGiftResSyncListener(GiftResSyncListener listener) {
        if (mGiftResSyncListener != null) {
            mGiftResSyncListener.clear();
        }

        mGiftResSyncListener = new SoftReference<>(listener);
    }

    /**
     * Called from pool threads, so the listener runs on a background thread.
     */
    private static void notifyGiftResSyncCompleted(String giftId) {
        if (mGiftResSyncListener != null) {
            GiftResSyncListener listener = mGiftResSyncListener.get();
            if (listener != null) {
                listener.onGiftResSyncCompleted(giftId);
            }
        }
    }

    /**
     * Removes several folders outright or empties them, including the download temp folder. Gift,
     * alpha-video and combo folders keep only ids from anime_effect or all_gift_data, express
     * keeps express_effect ids, and enter keeps new_scene_ani keys. Example: a gift folder holding
     * "12" and "57" with config ids {12} loses "57".
     */
    private static void deleteOverdueFiles(ConfigResponse config) {
        FileUtils.deleteDir(CachePath.getRootPath() + "/Image/Default", true);
        FileUtils.deleteDir(CachePath.getDownloadTempPath(), false);
        // 删除视频礼物目录
        FileUtils.deleteDir(CachePath.getVideoGiftPath(), false);
        FileUtils.deleteDir(CachePath.getVideoAlphaVideoPath(), false);
        Set<Long> liveEffectIdSets = getIdSets(config.anime_effect);
        liveEffectIdSets.addAll(config.all_gift_data.keySet());
        deleteOverdueFiles(CachePath.getGiftPath(), liveEffectIdSets);
        deleteOverdueFiles(CachePath.getAlphaVideoPath(), liveEffectIdSets);
        deleteOverdueFiles(CachePath.getComboPath(), liveEffectIdSets);
        Set<Long> expressEffectIdSets = getIdSets(config.express_effect);
        deleteOverdueFiles(CachePath.getExpressPath(), expressEffectIdSets);

        if (config.new_scene_ani != null) {
            deleteOverdueFiles(CachePath.getEnterPath(), config.new_scene_ani.keySet());
        }

        FileUtils.deleteDir(CachePath.getMarketPath());
        FileUtils.deleteDir(CachePath.getScenePath());
    }

    /**
     * A null list yields an empty set, so every numeric entry of the folder it guards is deleted.
     */
    private static Set<Long> getIdSets(List<GiftData> giftDataList) {
        Set<Long> idSet = new TreeSet<>();
        if (giftDataList != null) {
            for (GiftData data : giftDataList) {
                if (data != null) {
                    idSet.add(data.getId());
                }
            }
        }
        return idSet;
    }

    /**
     * Only entries whose names are all digits are judged; others are kept. A digit name too long
     * for a long throws, and the outer catch absorbs it, ending the scan of that folder.
     */
    private static void deleteOverdueFiles(String filePath, Set<Long> giftIds) {
        LogUtils.d(TAG, "check overdue files " + filePath + " not in " + giftIds);

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }

            String[] fileNameList = file.list();
            if (fileNameList == null) {
                return;
            }

            for (String fileName : fileNameList) {
                if (!TextUtils.isEmpty(fileName) && TextUtils.isDigitsOnly(fileName)) {
                    long id = Long.parseLong(fileName);
                    if (!giftIds.contains(id)) {
                        File originFile = new File(filePath + id);
                        if (originFile.exists()) {
                            FileUtils.deleteDir(filePath + id, true);
                            LogUtils.d(TAG, "delete overdue files " + filePath + id);
                        }
                    }
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
