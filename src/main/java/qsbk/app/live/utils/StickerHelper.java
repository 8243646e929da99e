/*
 * Shows face sticker messages on a live push screen one at a time. applySticker either queues a
 * message in picList while another sticker is busy or passes it to handleSticker. handleSticker
 * shows a bundle that is already unzipped for its bundle time, or downloads and unzips the bundle
 * and then applies the message again. Completion, failure, cancel and a five second timeout each
 * post a runnable on the activity that marks the helper available and pulls the next message
 * through retrieveFirstMessage. PK punish messages skip the queue, take their bundle data from
 * StickerDataManager, and are kept so they can be shown again when the queue is empty.
 */
package qsbk.app.live.utils;

import com.liulishuo.okdownload.DownloadTask;
import com.qiushibaike.statsdk.StatSDK;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.CompressUtils;
import qsbk.app.core.utils.DownloadHelper;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.model.LiveBundleData;
import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.ui.LivePushActivity;

public final class StickerHelper {

    private LivePushActivity activity;
    /**
     * True when no normal sticker is in progress; volatile so a write is seen by whichever thread
     * next reads it.
     */
    private volatile boolean isAvailable;
    /**
     * First-in, first-out list of normal messages waiting their turn; retrieveFirstMessage takes
     * index 0, and cancelCurrentTask appends a cancelled message to the end.
     */
    private ArrayList<LiveFacePictureMessage> picList = new ArrayList<>();
    /**
     * The download now in flight, or null; only one is kept, because a new download first cancels
     * this one.
     */
    private DownloadTask mCurrentDownloadTask;
    /**
     * The last punish message shown from an existing bundle; retrieveFirstMessage applies it again
     * when picList is empty.
     */
    private LiveFacePictureMessage mPkPunishMessage;
    /**
     * Set while the sticker on screen is mPkPunishMessage, so the retrieve-next runnable and
     * clearPkPunishMessage know to drop it.
     */
    private boolean isShowingPkPunishPic;
    private DownloadHelper fileDownloadHelper;


    public StickerHelper(LivePushActivity activity) {
        this.activity = activity;
        setAvailable(true);
        fileDownloadHelper = new DownloadHelper();
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    /**
     * Worked case: with the helper available, a normal message sets isAvailable to false and is
     * handled, and a second normal message that arrives before the runnable fires is queued. A
     * punish message skips the queue and leaves isAvailable true, so a normal message that follows
     * it is handled directly.
     */
    public final void applySticker(LiveFacePictureMessage liveFacePictureMessage) {

        if (!liveFacePictureMessage.isPkPunishPic() && !isAvailable()) {
            this.picList.add(liveFacePictureMessage);
        } else {
            setAvailable(liveFacePictureMessage.isPkPunishPic());
            if (liveFacePictureMessage.isPkPunishPic()) {
                // The first punish item's bundle fields overwrite the message's own; if no item
                // comes back, the message is handled with the data it already carries.
                StickerDataManager.getInstance().getPunishItems(new StickerDataManager.StickerCallback() {
                    @Override
                    public void onGetItems(List<LiveBundleData> items) {
                        LiveBundleData punishItem = null;
                        if (items != null && !items.isEmpty()) {
                            punishItem = items.get(0);
                        }
                        if (punishItem != null) {
                            liveFacePictureMessage.m.sid = punishItem.sid;
                            liveFacePictureMessage.m.dwn = punishItem.dwn;
                            liveFacePictureMessage.m.md5 = punishItem.m;
                            liveFacePictureMessage.m.name = punishItem.name;
                        }
                        handleSticker(liveFacePictureMessage);
                    }
                });
            } else {
                handleSticker(liveFacePictureMessage);
            }
        }

    }

    /**
     * Accepts a single path segment only: "42" passes, while "a/b", "..", "." or an empty string
     * are refused, so the value cannot leave the cache folder it is appended to.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty()
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    private void handleSticker(LiveFacePictureMessage liveFacePictureMessage) {
        // Both id and md5 become parts of paths below, so if either fails the check, this message
        // is skipped and the next one is requested.
        if (!isPlainFileName(String.valueOf(liveFacePictureMessage.getBundleId()))
                || !isPlainFileName(String.valueOf(liveFacePictureMessage.getBundleMd5()))) {
            if (activity != null) {
                StatSDK.onEvent(activity, "face pic invalid bundle", String.valueOf(liveFacePictureMessage.getBundleId()));
                activity.postDelayed(mRetrieveNextMessageRunnable);
            }
            return;
        }
        // The bundle directory is named by id and the download zip by md5; for example, id 42
        // unzips into the beauty bundle path followed by 42.
        String unzipPath = CachePath.getBeautyBundlePath() + liveFacePictureMessage.getBundleId();
        // Already unzipped: the sticker stays for its bundle time before the next message is
        // pulled.
        if (FileUtils.isFileExist(unzipPath)) {
            if (activity != null) {
                activity.postDelayed(mRetrieveNextMessageRunnable, liveFacePictureMessage.getBundleTime());
            }
            if (liveFacePictureMessage.isPkPunishPic()) {
                isShowingPkPunishPic = true;
                mPkPunishMessage = liveFacePictureMessage;
            } else {
                isShowingPkPunishPic = false;
            }
        } else {
            final String zipPath = CachePath.getDownloadTempPath() + liveFacePictureMessage.getBundleMd5();
            // Removes a zip left by an earlier attempt so this download writes a fresh file.
            FileUtils.deleteFileIfExist(zipPath);

            // Only one download runs at a time; any previous one is cancelled and its message put
            // back at the end of picList.
            cancelCurrentTask();
            mCurrentDownloadTask = fileDownloadHelper.download(new qsbk.app.core.utils.DownloadTask(
                    liveFacePictureMessage.getBundlePath(), liveFacePictureMessage, zipPath));

            fileDownloadHelper.setDownLoadListener(new DownloadHelper.DownLoadListener() {
                @Override
                public void onDownloadStart(Object tag) {

                }

                @Override
                public void onDownloadProgress(Object tag, int size) {

                }

                @Override
                public void onDownloadCanceled(Object tag) {
                    // The task field and the pending timeout are left as they are; only the next
                    // message is requested.
                    if (activity != null) {
                        StatSDK.onEvent(activity, "face pic download canceled", String.valueOf(tag));
                        activity.postDelayed(mRetrieveNextMessageRunnable);
                    }
                }

                @Override
                public void onDownloadError(Object tag, Throwable t) {
                    if (activity != null) {
                        // The failed task is done with: its timeout is dropped and it is not
                        // re-queued.
                        activity.removeDelayed(mDownloadTimeOutRunnable);
                        mCurrentDownloadTask = null;
                        StatSDK.onEvent(activity, "face pic download fail", t != null ? t.getMessage() : null);
                        activity.postDelayed(mRetrieveNextMessageRunnable);
                    }
                }

                @Override
                public void onDownloadSuccess(final Object tag) {
                    // The tag is the message that was given to the download task, so that message
                    // is applied again once its bundle is unzipped.
                    if (activity != null && tag instanceof LiveFacePictureMessage) {
                        activity.removeDelayed(mDownloadTimeOutRunnable);
                        try {
                            CompressUtils.unZipFile(zipPath, unzipPath, new CompressUtils.CompressListener() {
                                @Override
                                public void onFinished() {
                                    LogUtils.d("StickerRVAdapter", "onDownLoadSuccess unzip finished " + tag);
                                    FileUtils.deleteFileIfExist(zipPath);
                                    mCurrentDownloadTask = null;
                                    // Marking the helper available first lets applySticker handle
                                    // the message instead of queueing it; the bundle directory now
                                    // exists, so handleSticker takes the show branch.
                                    setAvailable(true);
                                    applySticker((LiveFacePictureMessage) tag);
                                }
                            });

                        } catch (Throwable throwable) {
                            // An unzip failure drops the zip and this message, then carries on
                            // with the queue.
                            LogUtils.e("StickerRVAdapter", "onDownLoadSuccess unzip error" + tag, throwable);
                            StatSDK.onEvent(activity, "face pic unzip fail", throwable.getMessage());
                            FileUtils.deleteFileIfExist(zipPath);
                            mCurrentDownloadTask = null;
                            activity.postDelayed(mRetrieveNextMessageRunnable);
                        }
                    }
                }
            });
            // Give up on the download after 5 seconds and move on to the next message
            activity.postDelayed(mDownloadTimeOutRunnable, 5000);
        }
    }

    /**
     * Runs if the download neither succeeds nor fails within the delay; the cancelled message goes
     * back to the end of the queue, so messages already waiting get their turn before it is tried
     * again.
     */
    private Runnable mDownloadTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelCurrentTask();
            setAvailable(true);
            retrieveFirstMessage();
        }
    };

    private void cancelCurrentTask() {
        if (mCurrentDownloadTask != null) {
            Object tag = mCurrentDownloadTask.getTag();
            if (tag instanceof LiveFacePictureMessage) {
                picList.add((LiveFacePictureMessage) tag);
            }
            mCurrentDownloadTask.cancel();
            mCurrentDownloadTask = null;
        }
    }

    /**
     * Queued messages come first; the held punish message is applied again only when none are
     * waiting. If both are empty, nothing happens and the helper stays available.
     */
    public void retrieveFirstMessage() {
        if (!picList.isEmpty()) {
            applySticker(picList.remove(0));
        } else {
            if (mPkPunishMessage != null) {
                applySticker(mPkPunishMessage);
            }
        }
    }

    /**
     * Posted whenever the current sticker is finished or given up on. A punish picture that was on
     * screen is dropped here, so retrieveFirstMessage does not show it again.
     */
    private Runnable mRetrieveNextMessageRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowingPkPunishPic) {
                isShowingPkPunishPic = false;
                mPkPunishMessage = null;
            }
            setAvailable(true);
            retrieveFirstMessage();
        }
    };

    /**
     * True while a punish message is held, whether or not it is on screen.
     */
    public boolean selectPicWhenPunishing() {
        return mPkPunishMessage != null;
    }


    /**
     * Frees the helper only if the punish picture is on screen; no next message is pulled here, so
     * the queue waits for the next applySticker call or runnable.
     */
    public void clearPkPunishMessage() {
        mPkPunishMessage = null;
        if (isShowingPkPunishPic) {
            isShowingPkPunishPic = false;
            setAvailable(true);
        }
    }

    /**
     * Cancelling puts an in-flight message back into picList, which this method does not empty, so
     * a later retrieveFirstMessage can still show it.
     */
    public void clear() {
        cancelCurrentTask();
        if (mPkPunishMessage != null) {
            mPkPunishMessage = null;
        }
    }

}
