// Stand-in for the TT (Pangle) ad SDK's express (SDK-rendered) ad; the SDK is not served. Its view is a
// plain VideoView that plays nothing: a tap reports a click, attaching it to a window reports the show,
// and the end of its video (its completion listener) reports video complete.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.VideoView;

public class TTNativeExpressAd {
    /** Opens a landing page in the SDK's own browser. */
    private static final int INTERACTION_TYPE_BROWSER = 2;

    private final AdSlot mSlot;
    private VideoView mView;
    private ExpressAdInteractionListener mInteractionListener;
    private ExpressVideoAdListener mVideoListener;
    private boolean mShown;

    TTNativeExpressAd(Context context, AdSlot slot) {
        mSlot = slot;
        mView = new VideoView(context);
        mView.setOnClickListener(v -> {
            if (mInteractionListener != null) mInteractionListener.onAdClicked(v, getInteractionType());
        });
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!mShown && mInteractionListener != null) {
                    mShown = true;
                    mInteractionListener.onAdShow(v, getInteractionType());
                }
                if (mVideoListener != null) mVideoListener.onVideoAdStartPlay();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mVideoListener != null) mVideoListener.onVideoAdPaused();
            }
        });
        mView.setOnCompletionListener(mp -> {
            if (mVideoListener != null) mVideoListener.onVideoAdComplete();
        });
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String msg, int code);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdComplete();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onClickRetry();
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mInteractionListener = listener;
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        mVideoListener = listener;
        if (listener != null && mView != null) listener.onVideoLoad();
    }

    /** Lays the view out at the accepted express size and reports the result. */
    public void render() {
        if (mInteractionListener == null) return;
        if (mView == null) {
            mInteractionListener.onRenderFail(null, "ad destroyed", 106);
            return;
        }
        mInteractionListener.onRenderSuccess(mView, mSlot.expressWidth, mSlot.expressHeight);
    }

    public View getExpressAdView() {
        return mView;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_BROWSER;
    }

    public void destroy() {
        if (mView != null) mView.stopPlayback();
        mView = null;
        mInteractionListener = null;
        mVideoListener = null;
    }
}
