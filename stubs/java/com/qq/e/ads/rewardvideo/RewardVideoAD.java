// Stand-in for the GDT (Tencent) ad SDK's rewarded video, com.qq.e; the SDK is not served. A load makes one
// ad, valid for EXPIRE_MS from the load, and reports it on the main thread; loading again while that ad is
// still valid reports the same ad. Showing opens a full-screen dialog with a VideoView that plays nothing:
// its tap is the click, the end of its video reports complete and the reward, closing the dialog reports close.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.VideoView;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    private static final long EXPIRE_MS = 30 * 60 * 1000L;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private long mExpireTimestamp;
    private boolean mShown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        mContext = context;
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        if (mPosId == null || mPosId.isEmpty()) {
            sHandler.post(() -> mListener.onError(new AdError(4001, "pos id is empty")));
            return;
        }
        if (SystemClock.elapsedRealtime() >= mExpireTimestamp) {
            mExpireTimestamp = SystemClock.elapsedRealtime() + EXPIRE_MS;
            mShown = false;
        }
        sHandler.post(() -> {
            mListener.onADLoad();
            mListener.onVideoCached();
        });
    }

    public void showAD() {
        if (!(mContext instanceof Activity)) {
            mListener.onError(new AdError(4014, "context is not an activity"));
            return;
        }
        mShown = true;
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        VideoView video = new VideoView(mContext);
        video.setOnClickListener(v -> mListener.onADClick());
        video.setOnCompletionListener(mp -> {
            mListener.onVideoComplete();
            mListener.onReward();
        });
        dialog.setContentView(video);
        dialog.setOnDismissListener(d -> mListener.onADClose());
        dialog.show();
        mListener.onADShow();
        mListener.onADExpose();
    }

    public boolean hasShown() {
        return mShown;
    }

    public long getExpireTimestamp() {
        return mExpireTimestamp;
    }

    /** No bidding here: the price is unknown. */
    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return "";
    }

    public Map<String, String> getExts() {
        return new HashMap<>();
    }
}
