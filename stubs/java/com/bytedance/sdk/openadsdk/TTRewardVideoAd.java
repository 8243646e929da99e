// Stand-in for the TT (Pangle) ad SDK's rewarded video; the SDK is not served. Showing opens a full-screen
// dialog with a VideoView that plays nothing: its tap is the bar click, the end of its video reports
// complete and the reward, and closing the dialog reports close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.VideoView;

public class TTRewardVideoAd {
    private RewardAdInteractionListener mListener;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        VideoView video = new VideoView(activity);
        video.setOnClickListener(v -> {
            if (mListener != null) mListener.onAdVideoBarClick();
        });
        video.setOnCompletionListener(mp -> {
            if (mListener != null) {
                mListener.onVideoComplete();
                mListener.onRewardVerify(true, 0, "");
            }
        });
        dialog.setContentView(video);
        dialog.setOnDismissListener(d -> {
            if (mListener != null) mListener.onAdClose();
        });
        dialog.show();
        if (mListener != null) mListener.onAdShow();
    }
}
