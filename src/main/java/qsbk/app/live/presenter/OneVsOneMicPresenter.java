/*
 * Runs a one-on-one video call inside OneVsOneActivity. It joins an RTC channel as a broadcaster,
 * feeds the local camera as texture frames, and shows the remote user's video. On the anchor side
 * it also publishes a mixed stream to the activity's push URL. Engine callbacks arrive through
 * MicAGEventHandler and are deferred through postDelayed before they touch views or engine state.
 * A full-screen container and a draggable small preview container each hold an avatar, a local
 * texture view and possibly the remote SurfaceView, and onSwitchVideoView swaps their contents.
 * resetVideoView must run first to look up the views. doMicConnect then joins, and closeMicConnect
 * tears down and clears mChannel, which other methods read as the "connected" flag.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.mic.MicAGEventHandler;
import qsbk.app.live.ui.mic.MicEngineConfig;
import qsbk.app.live.ui.mic.MicEngineEventHandler;
import qsbk.app.live.ui.mic.MicWorkerThread;
import qsbk.app.live.ui.ovo.OneVsOneActivity;
import qsbk.app.live.ui.ovo.OneVsOneAnchorActivity;

public class OneVsOneMicPresenter extends BasePresenter implements MicAGEventHandler, View.OnTouchListener{

    private static final String TAG = OneVsOneMicPresenter.class.getSimpleName();
    /**
     * Set by doMicConnect before joining; cdnLayout places mUserId and mAnchorId on the published
     * canvas.
     */
    private int mUserId;
    private int mAnchorId;
    /**
     * Non-null only between doMicConnect and releaseMicWorker; the delayed small-window check and
     * the single-tap swap do nothing while it is null.
     */
    private String mChannel;

    /**
     * Full-screen container; the other fields hold the small, draggable preview container and the
     * avatar shown in each.
     */
    private FrameLayout mTextureViewContainer;
    private FrameLayout mPreviewContainer;
    private View mAvatarIv;
    private View mAvatarPreview;

    /**
     * resetVideoView first finds mTextureViewPreview under the preview container and mTextureView
     * under the full-screen container.
     */
    private View mTextureViewPreview;
    private View mTextureView;

    /**
     * Handed over by the engine in onInitialize; onDrawFrame pushes frames only while
     * mVideoFrameConsumerReady is true, between onStart and onStop or onDispose.
     */
    private IVideoFrameConsumer mIVideoFrameConsumer;
    private boolean mVideoFrameConsumerReady;

    // 纹理帧的变换矩阵（单位矩阵）
    private float[] transformMatrix = new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    /**
     * Turns true once the first remote frame is decoded and then follows the remote mute state;
     * onSwitchVideoView moves the remote view only while it is true.
     */
    public boolean mUserCameraOpen = false;
    private OneVsOneActivity mActivity;
    /**
     * Created lazily on the first decoded remote frame and nulled by resetVideoView, so a non-null
     * value means the remote view is already placed.
     */
    private SurfaceView mRemoteSurfaceView;
    /**
     * Chosen by activity type; it decides which local texture view gives way to the remote surface
     * and which avatar counts as "mine".
     */
    private boolean isAnchor;
    /**
     * Bounds used by onTouch to keep the small window on screen; the small size is 100x150 dp.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private int mSmallVideoWidth;
    private int mSmallVideoHeight;
    private int mTouchStartX;
    private int mTouchStartY;
    /**
     * The local texture view detached by addSmallSurface to make room for the remote surface;
     * resetVideoView re-attaches it and clears this field.
     */
    private View mLocalTextureView;
    private GestureDetectorCompat mGestureDetector;

    /**
     * The activity must be a OneVsOneActivity, or the cast throws ClassCastException.
     */
    public OneVsOneMicPresenter(Activity activity) {
        super(activity);
        mActivity = (OneVsOneActivity) activity;
        mScreenWidth = WindowUtils.getScreenWidth();
        mScreenHeight = WindowUtils.getScreenExactHeight();
        mSmallVideoWidth = WindowUtils.dp2Px(100);
        mSmallVideoHeight = WindowUtils.dp2Px(150);
        isAnchor = mActivity instanceof OneVsOneAnchorActivity;

        mGestureDetector = new GestureDetectorCompat(mActivity, new SingleTapGestureListener());
    }

    /**
     * The event handler, config, worker and engine all come from the activity, which owns their
     * lifetime.
     */
    protected MicEngineEventHandler event() {
        return mActivity.event();
    }

    protected MicEngineConfig config() {
        return mActivity.config();
    }

    protected MicWorkerThread worker() {
        return mActivity.worker();
    }

    protected RtcEngine rtcEngine() {
        return mActivity.rtcEngine();
    }

    /**
     * The worker thread must exist before event() and worker() are used; this presenter registers
     * for callbacks, and the engine is set to the broadcaster role with the value 30.
     */
    protected void initMicConnect() {
        mActivity.initWorkerThread();
        event().addEventHandler(this);
        worker().configEngine(Constants.CLIENT_ROLE_BROADCASTER, 30);
    }

    /**
     * 连麦
     */
    public void doMicConnect(String channel, int anchorId, int userId) {
        // Order matters: the worker is created first, because setVideoSource needs it, and the ids
        // are stored before joinChannel so that later callbacks and cdnLayout see them.
        mActivity.statEvent("mic_one_vs_one_info", "doMicConnect", channel, String.valueOf(anchorId), String.valueOf(userId));
        initMicConnect();

        setVideoSource();

        mChannel = channel;
        mAnchorId = anchorId;
        mUserId = userId;
        rtcEngine().setDefaultAudioRoutetoSpeakerphone(true);
        worker().joinChannel(channel, mUserId);
        LogUtils.d("MicConnect", "doMicConnect. channel:" + channel + " anchorId:" + anchorId + " userId:" + userId);
        ensureSmallWindowLocation();
    }

    /**
     * Pins the preview to the top-right, below the status bar; it is skipped while the width is 0,
     * before layout. Example: screen width 1080, preview width 300 and right margin 30 give x =
     * 750.
     */
    private void ensureSmallWindowLocation() {
        if (mPreviewContainer != null) {
            if (mPreviewContainer.getWidth() > 0) {
                mPreviewContainer.setX(WindowUtils.getScreenWidth() - (mPreviewContainer.getWidth() + WindowUtils.getDimen(R.dimen.live_ovo_preview_right)));
                mPreviewContainer.setY(WindowUtils.getStatusBarHeight() + WindowUtils.getDimen(R.dimen.live_ovo_preview_top));
            }
        }
    }

    /**
     * 设置自定义的视频数据源
     */
    public void setVideoSource() {
        MicWorkerThread wt = worker();
        if (wt == null) {
            return;
        }
        // The engine pulls frames from this custom source instead of the camera; onDrawFrame
        // pushes them only after onStart and stops after onStop or onDispose.
        wt.setVideoSource(new IVideoSource() {
            @Override
            public boolean onInitialize(IVideoFrameConsumer consumer) {
                mIVideoFrameConsumer = consumer;
                return true;
            }

            @Override
            public boolean onStart() {
                mVideoFrameConsumerReady = true;
                return true;
            }

            @Override
            public void onStop() {
                mVideoFrameConsumerReady = false;
            }

            @Override
            public void onDispose() {
                mVideoFrameConsumerReady = false;
            }

            @Override
            public int getBufferType() {
                // Texture buffers match the consumeTextureFrame call in onDrawFrame.
                return MediaIO.BufferType.TEXTURE.intValue();
            }
        });
    }

    /**
     * 释放连麦
     */
    public void closeMicConnect() {
        LogUtils.d(TAG, "closeMicConnect");
        // For the anchor, the push URL is removed before releaseMicWorker tears down the worker;
        // an empty URL or a missing engine skips this step.
        if (mActivity.isAnchor() && !TextUtils.isEmpty(mActivity.getLivePushUrl()) && rtcEngine() != null) {
            rtcEngine().removePublishStreamUrl(mActivity.getLivePushUrl());
        }

        releaseMicWorker();

        // The original layout is restored first, and only then are both containers hidden.
        resetVideoView();

        if (mTextureViewContainer != null) {
            mTextureViewContainer.setVisibility(View.GONE);
        }

        if (mPreviewContainer != null) {
            mPreviewContainer.setVisibility(View.GONE);
        }
    }

    protected void releaseMicWorker() {

        // mChannel is cleared even when no worker exists, so the presenter always ends up marked
        // as disconnected.
        if (worker() != null) {
            worker().leaveChannel(mChannel);
            worker().preview(false, null, 0);
            event().removeEventHandler(this);
            mActivity.deInitWorkerThread();
        }
        mChannel = null;
    }

    /**
     * Frames are dropped silently until the source has started and a consumer exists; each frame
     * is stamped with wall-clock milliseconds and the identity matrix.
     */
    public void onDrawFrame(int texture, int width, int height, int rotation) {
        if (mVideoFrameConsumerReady) {
            if (mIVideoFrameConsumer != null) {
                mIVideoFrameConsumer.consumeTextureFrame(texture,
                        MediaIO.PixelFormat.TEXTURE_2D.intValue(), width, height, rotation, System.currentTimeMillis(), transformMatrix);
            }
        }
    }

    @Override
    public void onCameraReady() {

    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, final int elapsed) {
        mActivity.statEvent("mic_one_vs_one_info", "onFirstRemoteVideoDecoded", mChannel, "uid: " + uid, "elapsed: " + elapsed);
        LogUtils.d("MicConnect", "onFirstRemoteVideoDecoded. uid:" + uid + " width:" + width + " height:" + height + " elapsed:" + elapsed);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mUserCameraOpen = true;
                if (mRemoteSurfaceView == null) {
                    mRemoteSurfaceView = RtcEngine.CreateRendererView(mActivity);
                    addSmallSurface();
                    if (!isMyCameraViewInPreviewWindow()) {
                        onSwitchVideoView();
                    }
                }


                if (rtcEngine() != null) {
                    rtcEngine().setupRemoteVideo(new VideoCanvas(mRemoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                    cdnLayout(true);
                }
            }
        });
    }

    /**
     * Hides and detaches this side's local texture view, then puts the remote surface at index 0
     * of the same container. If that view is already detached, the role's default container is
     * used. setZOrderMediaOverlay lets this SurfaceView draw over another SurfaceView in the
     * window.
     */
    protected void addSmallSurface() {
        mLocalTextureView = isAnchor ? mTextureViewPreview : mTextureView;
        mLocalTextureView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) mLocalTextureView.getParent();
        if (parent == null) {
            parent = isAnchor ? mPreviewContainer : mTextureViewContainer;
        }

        parent.removeView(mLocalTextureView);
        mRemoteSurfaceView.setZOrderMediaOverlay(true);
        parent.addView(mRemoteSurfaceView, 0, getAddLayoutParams());
    }

    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
        mActivity.statEvent("mic_one_vs_one_info", "onJoinChannelSuccess", channel, "uid: " + uid, "elapsed: " + elapsed);
        LogUtils.d("MicConnect", "onJoinChannelSuccess channel:" + channel + " uid:"+ uid + " elapsed:" + elapsed);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isAnchor()) {
                    final String livePushUrl = mActivity.getLivePushUrl();
                    mActivity.statEvent("mic_one_vs_one_info", "addPublishStreamUrl", channel, String.valueOf(uid), livePushUrl);
                    if (!TextUtils.isEmpty(livePushUrl) && rtcEngine() != null) {
                        cdnLayout(false);
                        rtcEngine().addPublishStreamUrl(livePushUrl, true);
                    }
                }
            }
        });

        // If no remote video has been decoded after 5 s, the small window is switched anyway so
        // that it does not stay empty, unless the connection has been closed by then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureShowSmallWindow();
            }
        }, 5000);
    }

    /**
     * Switches only while still connected, with no remote view yet, and with this side's avatar
     * outside the preview container.
     */
    private void ensureShowSmallWindow() {
        if (mChannel != null && mRemoteSurfaceView == null && !isMyCameraViewInPreviewWindow()) {
            onSwitchVideoView();
        }
    }

    /**
     * Needs resetVideoView to have run, since the avatar fields are null before it.
     */
    private boolean isMyCameraViewInPreviewWindow() {
        return (isAnchor ? mAvatarIv : mAvatarPreview).getParent() == mPreviewContainer;
    }

    @Override
    public void onStreamPublished(String url, int error) {
        mActivity.statEvent("mic_one_vs_one_info", "onStreamPublished", url, String.valueOf(error), mActivity.getLivePushUrl());
        switch (error) {
            case 0:
                break;

            case 1:
                addPublishStreamUrl(false);
                break;
            case 10:
                addPublishStreamUrl(false);
                break;

            case 19:
                break;

            case 20:
                addPublishStreamUrl(false);
                break;

            case 22:
                addPublishStreamUrl(false);
                break;
            case 151:
                addPublishStreamUrl(true);
                break;
            case 152:
                addPublishStreamUrl(true);
                break;
            case 153:
                addPublishStreamUrl(true);
                break;
            case 154:
                addPublishStreamUrl(false);
                break;
            case 156:
                addPublishStreamUrl(true);
                break;
            default:
                addPublishStreamUrl(false);
                break;
        }
    }

    /**
     * Any failure, including a null engine, is caught and only printed, so a failed retry does not
     * retry itself.
     */
    private void addPublishStreamUrl(final boolean removeBeforeAdd) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (removeBeforeAdd) {
                        rtcEngine().removePublishStreamUrl(mActivity.getLivePushUrl());
                    }
                    rtcEngine().addPublishStreamUrl(mActivity.getLivePushUrl(), true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        mActivity.statEvent("mic_one_vs_one_info", "onUserJoined", mChannel, "uid: " + uid, "elapsed: " + elapsed);
        if (mActivity.isAnchor()) {
            cdnLayout(true);
        }
        LogUtils.d("MicConnect", "onUserJoined uid:" + uid + " elapsed:" + elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        mActivity.statEvent("mic_one_vs_one_info", "onUserOffline", mChannel, "uid: " + uid, "reason: " + reason);
        LogUtils.d("MicConnect", "onUserOffline uid:" + uid);
    }

    @Override
    public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
        LogUtils.d("MicConnect", "onNetworkQuality uid:" + uid + ", txQuality:" + txQuality + ", rxQuality:" + rxQuality);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.onUpdateNetworkQuality(uid, txQuality, rxQuality);
            }
        });
    }

    @Override
    public void onUserMuteVideo(int uid, final boolean muted) {
        LogUtils.d("MicConnect", "onUserMuteVideo. uid:" + uid + " mute:" + muted);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mUserCameraOpen = !muted;
                mActivity.onCameraSwitchChanged(mUserCameraOpen);
            }
        });
    }

    /**
     * Builds the mixed canvas. Landscape: 900x800, with mUserId at x 0 and width 450 and, if
     * add2Self, mAnchorId at x 450 and width 450, both opaque. Portrait: 450x800, mUserId fills
     * the canvas, and mAnchorId is a 1x1 slot with alpha 0. rtcEngine() must be non-null here.
     */
    private void cdnLayout(boolean add2Self) {

        boolean landscape = mActivity.isRetweetUserVideo();
        int width = landscape ? 900 : 450;
        LiveTranscoding transcoding = new LiveTranscoding();
        transcoding.width = width;
        transcoding.height = 800;
        transcoding.videoBitrate = 1000;
        transcoding.videoFramerate = 15;
        transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_32000;

        List<LiveTranscoding.TranscodingUser> users = new ArrayList<>();
        LiveTranscoding.TranscodingUser cdnUser = new LiveTranscoding.TranscodingUser();
        cdnUser.uid = mUserId;
        cdnUser.alpha = 1.f;
        cdnUser.zOrder = 0;
        cdnUser.audioChannel = 0;
        cdnUser.x = 0;
        cdnUser.y = 0;
        cdnUser.width = landscape ? (int) (width * 0.5) : width;
        cdnUser.height = 800;
        users.add(cdnUser);

        if (add2Self) {
            cdnUser = new LiveTranscoding.TranscodingUser();
            cdnUser.uid = mAnchorId;
            cdnUser.alpha = landscape ? 1.f : 0.f;
            cdnUser.zOrder = 1;
            cdnUser.audioChannel = 0;
            cdnUser.x = landscape ? (int) (width * 0.5) : 0;
            cdnUser.y = 0;
            cdnUser.width = landscape ? (int) (width * 0.5) : 1;
            cdnUser.height = landscape ? 800 : 1;
            users.add(cdnUser);
        }

        transcoding.setUsers(users);
        rtcEngine().setLiveTranscoding(transcoding);
    }

    /**
     * With remote video shown, all views come off both containers and the remote surface moves to
     * the other container. The texture view added beside the avatars is always the one not
     * detached in mLocalTextureView. Without remote video, the avatars and texture views swap,
     * based on where mAvatarIv was.
     */
    public void onSwitchVideoView() {
        LogUtils.d(TAG, "onSwitchVideoView " + (mRemoteSurfaceView == null || !mUserCameraOpen) + "/" + ((mAvatarIv.getParent() == mTextureViewContainer)));
        if (mRemoteSurfaceView != null && mUserCameraOpen) {
            boolean orignialRemoteViewInTexture = mRemoteSurfaceView.getParent() == mTextureViewContainer;
            removeViews();

            boolean orignialTextureViewInTexture = (mLocalTextureView == mTextureView);

            if (orignialRemoteViewInTexture) {

                // Each addView at index 0 puts the later view underneath, so the avatar sits above
                // the video in each container.
                mPreviewContainer.addView(orignialTextureViewInTexture ? mAvatarIv : mAvatarPreview, 0, getAddLayoutParams());

                mPreviewContainer.addView(mRemoteSurfaceView, 0, getAddLayoutParams());
                mTextureViewContainer.addView(orignialTextureViewInTexture ? mAvatarPreview : mAvatarIv, 0, getAddLayoutParams());
                mTextureViewContainer.addView(orignialTextureViewInTexture ? mTextureViewPreview : mTextureView, 0, getAddLayoutParams());
            } else {
                // current remote view is placed in preview (small) window
                mTextureViewContainer.addView(orignialTextureViewInTexture ? mAvatarIv : mAvatarPreview, 0, getAddLayoutParams());

                mTextureViewContainer.addView(mRemoteSurfaceView, 0, getAddLayoutParams());
                mPreviewContainer.addView(orignialTextureViewInTexture ? mAvatarPreview : mAvatarIv, 0, getAddLayoutParams());
                mPreviewContainer.addView(orignialTextureViewInTexture ? mTextureViewPreview : mTextureView, 0, getAddLayoutParams());
            }

        } else {

            // This branch also runs from resetVideoView after the remote surface is dropped,
            // moving mAvatarIv back to the full-screen container.
            boolean orignialAvatarViewInTexture = (mAvatarIv.getParent() == mTextureViewContainer);
            removeViews();

            mPreviewContainer.addView(orignialAvatarViewInTexture ? mAvatarIv : mAvatarPreview, 0, getAddLayoutParams());
            mPreviewContainer.addView(orignialAvatarViewInTexture ? mTextureView : mTextureViewPreview, 0, getAddLayoutParams());
            mTextureViewContainer.addView(orignialAvatarViewInTexture ? mAvatarPreview : mAvatarIv, 0, getAddLayoutParams());
            mTextureViewContainer.addView(orignialAvatarViewInTexture ? mTextureViewPreview : mTextureView, 0, getAddLayoutParams());
        }
    }

    /**
     * removeView on a view that is not a child does nothing, so all views can be cleared without
     * checking where they sit.
     */
    private void removeViews() {
        mTextureViewContainer.removeView(mRemoteSurfaceView);
        mTextureViewContainer.removeView(mTextureView);
        mTextureViewContainer.removeView(mAvatarIv);
        mTextureViewContainer.removeView(mTextureViewPreview);
        mTextureViewContainer.removeView(mAvatarPreview);

        mPreviewContainer.removeView(mRemoteSurfaceView);
        mPreviewContainer.removeView(mTextureView);
        mPreviewContainer.removeView(mAvatarIv);
        mPreviewContainer.removeView(mTextureViewPreview);
        mPreviewContainer.removeView(mAvatarPreview);
    }

    /**
     * Returns a new instance on every call, so views added together never share the same params
     * object.
     */
    private ViewGroup.LayoutParams getAddLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void resetVideoView() {
        LogUtils.d(TAG, "resetVideoView");
        // The views are looked up lazily on first call; the touch listener is attached only once,
        // together with the preview lookup.
        if(mTextureViewContainer == null) {
            mTextureViewContainer = findViewById(R.id.live_ovo_aty_fl_ttv_container);
            mTextureView = findViewById(R.id.live_ovo_aty_ttv);
            mAvatarIv = findViewById(R.id.iv_avatar);
        }

        if (mPreviewContainer == null) {
            mPreviewContainer = findViewById(R.id.live_ovo_aty_fl_preview_container);
            mTextureViewPreview = findViewById(R.id.live_ovo_aty_ttv_preview);
            mAvatarPreview = findViewById(R.id.iv_avatar_preview);
            mPreviewContainer.setOnTouchListener(this);
        }

        if(mRemoteSurfaceView != null) {
            mTextureViewContainer.removeView(mRemoteSurfaceView);
            mPreviewContainer.removeView(mRemoteSurfaceView);
            mRemoteSurfaceView = null;
        }

        // mRemoteSurfaceView is already null here, so onSwitchVideoView takes its avatar-swap
        // branch to restore the original placement.
        if (mAvatarIv.getParent() != mTextureViewContainer) {
            onSwitchVideoView();
        }

        if (mLocalTextureView != null) {
            mLocalTextureView.setVisibility(View.VISIBLE);
            // The detached local texture view goes back to the container matching its identity:
            // mTextureView to full-screen, mTextureViewPreview to preview.
            if (mLocalTextureView.getParent() == null) {
                View another = (mLocalTextureView == mTextureView) ? mTextureView : mTextureViewPreview;
                if (mLocalTextureView == mTextureView) {
                    mTextureViewContainer.addView(another, 0, getAddLayoutParams());
                } else {
                    mPreviewContainer.addView(another, 0, getAddLayoutParams());
                }
            }
            mLocalTextureView = null;

            // Both avatars are hidden only when a call had replaced a local view.
            mAvatarIv.setVisibility(View.GONE);
            mAvatarPreview.setVisibility(View.GONE);
        }
        mUserCameraOpen = false;
    }

    @Override
    public void detachActivity() {
        // Releases the worker when the activity detaches, even if closeMicConnect was never
        // called.
        super.detachActivity();
        releaseMicWorker();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = (int) event.getRawX();
                mTouchStartY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = mPreviewContainer.getX() + (int) event.getRawX() - mTouchStartX;
                float newY = mPreviewContainer.getY() + (int) event.getRawY() - mTouchStartY;
                if (newX < 0) {
                    newX = 0;
                } else if (newX > mScreenWidth - mSmallVideoWidth) {
                    newX = mScreenWidth- mSmallVideoWidth;
                } else {
                    mTouchStartX = (int) event.getRawX();
                }
                if (newY < 0) {
                    newY = 0;
                } else if (newY > mScreenHeight - mSmallVideoHeight) {
                    newY = mScreenHeight - mSmallVideoHeight;
                } else {
                    mTouchStartY = (int) event.getRawY();
                }
                mPreviewContainer.setX(newX);
                mPreviewContainer.setY(newY);
                break;
        }

        mGestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * A confirmed single tap on the preview swaps the two windows, but only while connected.
     */
    protected class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mChannel != null) {
                onSwitchVideoView();
            }
            return super.onSingleTapConfirmed(e);
        }
    }
}
