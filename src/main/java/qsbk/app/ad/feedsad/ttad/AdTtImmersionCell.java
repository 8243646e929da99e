/*
 * Shows one pre-rendered express ad from the SDK as a full-screen cell in the immersive video
 * feed. onCreate finds the ad container and a hidden placeholder player, and subscribes to bus
 * events so that an immersive pause stops playback and a resume binds the ad again. onUpdate takes
 * the TtAdItemData bound to the cell and hooks the SDK's video-complete callback to advance the
 * host to the next item. It also routes SDK clicks to that item's stats at this cell's position
 * and moves the SDK's ad view into the container. onShowOnScreen reports the impression through
 * the same item.
 */
package qsbk.app.ad.feedsad.ttad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import qsbk.app.R;
import qsbk.app.business.media.video.FakeGdtPlayerView2;
import qsbk.app.business.media.video.ImmersinAdControlView;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.video.VideoImmersionBaseCell;
import qsbk.app.common.widget.video.immersion2.OnImmersionHostListener;
import qsbk.app.core.utils.LogUtils;

public class AdTtImmersionCell extends VideoImmersionBaseCell {
    private TtAdItemData expressAd;
    public FrameLayout mAdContainer;

    @Override
    public int getLayoutId() {
        return R.layout.cell_video_immersion_ad_tt;
    }

    @Override
    public void lightOff() {
    }

    @Override
    public void lightOn() {
    }

    /**
     * Host callback told to move on when the ad video finishes; when it is null, completion does
     * nothing.
     */
    OnImmersionHostListener mListener;

    public AdTtImmersionCell(OnImmersionHostListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAdContainer = (FrameLayout) findViewById(R.id.ad_container);
        fakePlayerView = (FakeGdtPlayerView2) findViewById(R.id.fakeVideoView);
        // The placeholder player is never shown or played here, and onUpdate hides it and marks it
        // unplayable again; it is only what getPlayWidget hands back to the base cell.
        fakePlayerView.setVisibility(View.GONE);
        fakePlayerView.setLoop(false);
        fakePlayerView.addOnMinutiaListener(new QBPlayerView.OnMinutiaListener());
        ImmersinAdControlView controlView = (ImmersinAdControlView) findViewById(R.id.iplayer_control_view);
        fakePlayerView.setControlView(controlView);
        // A pause is handled as if the cell left the window, which stops a VideoView if one is the
        // container's first child.
        RxBusUtils.receive("immersive_pause", new RxBusReceiver<Object>() {
            @Override
            public void receive(Object data) {
                LogUtils.d(AdTtImmersionCell.class.getSimpleName(), "immersive_pause");
                onDetachToWindow();
            }
        });
        // A resume reruns the whole bind, setting the SDK listeners again and attaching the ad
        // view again.
        RxBusUtils.receive("immersive_resume", new RxBusReceiver<Object>() {
            @Override
            public void receive(Object data) {
                LogUtils.d(AdTtImmersionCell.class.getSimpleName(), "immersive_resume");
                onUpdate();
            }
        });
    }

    @Override
    public void onUpdate() {
        fakePlayerView.setVisibility(View.GONE);
        fakePlayerView.setPlayable(false);
        // Kept in a field so onShowOnScreen can report the impression for this item later.
        expressAd = (TtAdItemData) getItem();
        // Clears any click listener left on the reused cell view, because clicks arrive through
        // the SDK interaction listener set below.
        getCellView().setOnClickListener(null);

        if (getItem() instanceof TtAdItemData) {
            //取出广告数据
            TTNativeExpressAd ttAd = expressAd.mInternalAd;
            ttAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {

                @Override
                public void onVideoLoad() {
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                }

                @Override
                public void onVideoAdStartPlay() {
                }

                @Override
                public void onVideoAdPaused() {
                }

                @Override
                public void onVideoAdComplete() {
                    // 继续播放下一个视频
                    if (mListener != null) {
                        mListener.onNext();
                    }

                }

                @Override
                public void onVideoAdContinuePlay() {
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                }

                @Override
                public void onClickRetry() {
                }
            });

            // The SDK keeps taps on its own view and reports them here, for this cell's position.
            final TtAdItemData boundAd = expressAd;
            ttAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    boundAd.onClick(view, getPosition());
                }

                @Override
                public void onAdShow(View view, int type) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }
            });

            View adView = ttAd.getExpressAdView();
            //添加到布局中
            mAdContainer.removeAllViews();

            // A view can have only one parent, so if another container still holds the SDK view it
            // is detached there first; without this, addView throws IllegalStateException.
            if (null != adView.getParent()) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            mAdContainer.addView(adView);
        }

    }

    @Override
    public void onShowOnScreen(View view) {
        super.onShowOnScreen(view);
        // Null until the first onUpdate; the item itself makes sure a repeat impression is not
        // reported.
        if (expressAd != null) {
            expressAd.onShow(getCellView(), getPosition());
        }
    }

    @Override
    public void onDetachToWindow() {
        super.onDetachToWindow();
        // Only the container's first child is checked, and playback is stopped only when that
        // child is itself a VideoView.
        final FrameLayout container = mAdContainer;
        if (container != null) {
            View child = container.getChildAt(0);
            if (child instanceof VideoView) {
                ((VideoView) child).stopPlayback();
            }
        }
    }

    public FakeGdtPlayerView2 fakePlayerView;

    @Override
    public QBPlayerView getPlayWidget() {
        return fakePlayerView;
    }

    @Override
    public void setSystemInsetTop(int systemInsetTop) {

    }
}
