/*
 * Runs the screen where a viewer browses one-on-one anchors and then starts, accepts or leaves a
 * paid video call. In picker mode, loadData() fetches a recommended anchor and toStartLive() plays
 * its live stream muted on the preview TextureView. A countdown animator then fetches the next
 * anchor when it runs out, and each fetched anchor is pushed to the front of a recent list.
 * Starting or accepting a call opens the WebSocket through the shared presenter and switches the
 * layout to call mode. showUserInfo() picks its layout from whether the bottom bar is still
 * visible, so it must run after a mode's visibility changes. A room id in the intent makes this
 * user the callee; when neither a match nor a room id is present, mStayAfterCallEnd sends a
 * hang-up back to the picker.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveDialRequestMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.utils.GuideHelper;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.utils.OvoStatHelper;
import qsbk.app.live.widget.CircleProgressView;
import qsbk.app.live.widget.live.LivePermissionDialog;
import qsbk.app.ye.videotools.player.VideoPlayer;

@Route(path = ARouterConstants.Path.OneVsOne.DETAIL)
public class OneVsOneUserActivity extends OneVsOneActivity {
    /**
     * Filled by ARouter from the "id" intent extra in initData(Intent); a non-empty value marks
     * this user as the one accepting the call.
     */
    public @Autowired(name = "id") String mRoomId;
    private View mCountDownContainer;
    private CircleProgressView mProgressView;
    private TextView mCountDownTextView;
    private OneVsOneUserHobbyLabelBreakLayout mUserHobbyLabels;
    private TextView mStartTv;
    private ImageView mStartIv;
    private LinearLayout mStartLayout;

    /**
     * In seconds, and replaced by the server's "popup_ts" value after each recommend request.
     */
    private int mShowNextAnchorDuration = 10;//下次匹配展示主播的时间
    private ValueAnimator mShowNextAnchorAnimator;

    private TextureView mTextureView;
    private VideoPlayer mVideoPlayer;
    /**
     * Wraps the preview SurfaceTexture and is set by the listener in initCamera(); toStartLive()
     * returns without playing while it is still null.
     */
    private Surface mSurface;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    /**
     * Anchors fetched in this session, newest first, backing the recent-visits dialog whose item
     * positions index straight into this list.
     */
    private List<OneVsOne> mRecentItems = new ArrayList<>();
    /**
     * Non-null only while the date guide overlay is showing, which stops a second guide from
     * stacking on top of it.
     */
    private Controller mGuideDateController;

    @Override
    protected int getChildLayoutId() {
        return R.layout.live_one_vs_one_user_activity;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void bindViewManually() {
        super.bindViewManually();
        mTextureView = findViewById(R.id.live_ovo_aty_ttv_preview);
        mCountDownContainer = findViewById(R.id.container_count_down);
        mProgressView = findViewById(R.id.progress_view);
        mCountDownTextView = findViewById(R.id.tv_count_down);
        mUserHobbyLabels = findViewById(R.id.labels);

        mStartTv = findViewById(R.id.tv_start);
        mStartIv = findViewById(R.id.iv_start);
        mStartLayout = findViewById(R.id.btn_start);
    }

    @Override
    protected void bindClickManually() {
        super.bindClickManually();

        findViewById(R.id.btn_viewed).setOnClickListener(this);
        findViewById(R.id.btn_exchange).setOnClickListener(this);
        findViewById(R.id.btn_random).setOnClickListener(this);
        mStartLayout.setOnClickListener(this);
        findViewById(R.id.tv_live_tips).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Counts progress from 0 to 100 linearly across the duration. It is built before
        // super.initData() because loadData(), onStartBtnClicked() and showStartCallUI() all use
        // it without a null check.
        mShowNextAnchorAnimator = ValueAnimator.ofInt(0, 100).setDuration(mShowNextAnchorDuration * 1000L);
        mShowNextAnchorAnimator.setInterpolator(new LinearInterpolator());
        mShowNextAnchorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                // The +99 makes the integer division round up. With the default 10 s, progress 0
                // shows 10, progress 10 shows 9, progress 99 shows 1 and progress 100 shows 0.
                int value = (mShowNextAnchorDuration * (100 - progress) + 99) / 100;
                mCountDownTextView.setText(String.valueOf(value));
                mProgressView.setProgress(progress);
            }
        });
        mShowNextAnchorAnimator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel as well, so this flag is what
            // tells a natural timeout apart from a cancel.
            private boolean mCanceled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                // The same animator and listener are restarted for every anchor, so the flag must
                // be cleared on each start.
                mCanceled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCountDownContainer.setVisibility(View.GONE);
                // Only a countdown that ran out while the screen is resumed and still in picker
                // mode (bottom bar visible) fetches the next anchor; cancels from loadData() or
                // the start button do not.
                if (!mCanceled && isOnResume && mBottomBar.getVisibility() == View.VISIBLE) {
                    loadData();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }
        });
        super.initData();
    }

    @Override
    protected TextureView getCameraView() {
        return mTextureView;
    }

    @Override
    protected void initCamera() {
        // The texture container stays transparent until a preview stream is prepared, when
        // toStartLive() fades it in. The camera state comes from the saved preference rather than
        // a fixed default.
        mPreviewContainer.setVisibility(View.VISIBLE);
        super.initCamera();
        mCameraOpen = OneVsOneHelper.isCameraOpen(this);
        mTextureViewContainer.setAlpha(0.0F);

        // Setting this listener replaces any listener set earlier on the view. It keeps mSurface
        // and its size current for the preview player, and it has no effect on playback that has
        // not started yet.
        mCameraView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurface = new Surface(surface);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // The old Surface is released before a new one is wrapped around the resized
                // texture, and a running player is moved to it so playback continues.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                mSurface = new Surface(surface);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                if (mVideoPlayer != null) {
                    mVideoPlayer.setSurface(mSurface, mSurfaceWidth, mSurfaceHeight);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Releases both the Surface and the preview player, since the player would
                // otherwise keep drawing to a dead surface. Returning true lets the system release
                // the SurfaceTexture.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }

                releaseVideoPlayer();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    @Override
    protected void initData(Intent intent) {
        // Injection has to come first so that mRoomId is set before the checks below read it.
        ARouter.getInstance().inject(this);

        super.initData(intent);

        // 先断开websocket连接，等需要时再重新连接
        disconnectWebSocket();

        // A digits-only id with no existing match becomes a placeholder match holding just the
        // room id and an empty User. For example, "123" gives room_id 123, while "12a" is skipped
        // and leads to the picker. A digit string too long for a long would make parseLong throw.
        if (mOneVsOne == null && !TextUtils.isEmpty(mRoomId) && TextUtils.isDigitsOnly(mRoomId)) {
            mOneVsOne = new OneVsOne();
            mOneVsOne.room_id = Long.parseLong(mRoomId);
            mOneVsOne.author = new User();
        }

        // With a match, a room id means waiting to accept an incoming call, and no room id means
        // placing the call at once. With no match at all, the anchor picker is shown instead.
        if (mOneVsOne != null) {
            showUserInfo();
            if (!TextUtils.isEmpty(mRoomId)) {
                showWaitingAcceptCallUI();
            } else {
                toStartCall();
            }
        } else {
            showInitUIBeforeCall();
        }

        // True only when the screen opened with neither a match nor a room id, meaning browse
        // mode; onHandOffBtnClicked() then returns to the picker instead of using the superclass
        // hang-up.
        mStayAfterCallEnd = mOneVsOne == null && TextUtils.isEmpty(mRoomId);
    }

    private void loadData() {
        loadData(false);
    }

    private void loadData(final boolean startCall) {
        // Fetches one recommended anchor. With startCall false, it plays the anchor's preview and
        // restarts the countdown. With startCall true, it goes straight to the call checks and
        // hides the countdown.
        if (isFinishing()) {
            return;
        }

        // The blocking dialog appears only when nothing is on screen yet; later swaps keep showing
        // the current anchor until the new one arrives.
        if (mOneVsOne == null) {
            showSavingDialog();
        }

        // Cancelling here sets the listener's flag, so this stopped countdown cannot trigger a
        // second load.
        if (mShowNextAnchorAnimator.isRunning()) {
            mShowNextAnchorAnimator.cancel();
        }

        NetRequest.getInstance().get(UrlConstants.ONE_VS_ONE_RECOMMEND, new qsbk.app.core.net.Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                OneVsOne oneVsOne = response.getResponse("recommend_list", new TypeToken<OneVsOne>() {
                });
                // A result that arrives while a call is ringing or connected is dropped, so it
                // cannot replace the peer of that call.
                if (oneVsOne != null && !mWebSocketPresenter.isRingingOrCalling()) {
                    mOneVsOne = oneVsOne;
                    // Any entry equal to the new anchor (by OneVsOne.equals) is removed first, so
                    // the anchor sits only at index 0.
                    mRecentItems.remove(oneVsOne);
                    mRecentItems.add(0, oneVsOne);

                    showUserInfo();

                    if (startCall) {
                        toStartCall();
                    } else {
                        // Hides the previous anchor's video until the new stream is prepared and
                        // faded in.
                        mTextureViewContainer.setAlpha(0.0F);
                        toStartLive();
                        postGuideDate(mStartLayout);
                    }
                }

                // This runs even when no anchor was taken, and a missing key keeps the current
                // value. For example, "popup_ts": 15 makes the next countdown last 15000 ms and
                // start its display at 15.
                mShowNextAnchorDuration = response.parent.optInt("popup_ts", mShowNextAnchorDuration);
            }

            @Override
            public void onFinished() {
                hideSavingDialog();

                // The countdown restarts from zero with the latest duration. setCurrentPlayTime(0)
                // runs before start() because the animator is reused.
                if (!startCall) {
                    mCountDownContainer.setVisibility(View.VISIBLE);
                    mShowNextAnchorAnimator.setCurrentPlayTime(0);
                    mShowNextAnchorAnimator.setDuration(mShowNextAnchorDuration * 1000L);
                    mShowNextAnchorAnimator.start();
                } else {
                    mCountDownContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Coming back from a pause with no call in progress resets to the picker, and that fetches
        // a fresh anchor.
        if (isOnPause && !mWebSocketPresenter.isRingingOrCalling()) {
            showInitUIBeforeCall();
        }

        super.onResume();
    }

    private void toStartCall() {
        // showStartCallUI() runs only through the Runnable handed to checkBeforeCall().
        checkBeforeCall(new Runnable() {
            @Override
            public void run() {
                showStartCallUI();
            }
        });
    }

    @Override
    public void showUserInfo() {
        super.showUserInfo();

        // A visible bottom bar means picker mode: hobby labels, status and intro text, plus a
        // start button styled by free calls and live state. Otherwise it shows call mode with the
        // invite status and the price per minute.
        if (mBottomBar.getVisibility() == View.VISIBLE) {
            List<UserExtraItem> userExtraItems = new ArrayList<UserExtraItem>();
            if (mOneVsOne.extra != null && !mOneVsOne.extra.isEmpty()) {
                for (UserExtra extra : mOneVsOne.extra) {
                    if (extra.items != null) {
                        for (UserExtraItem item : extra.items) {
                            if (item.v != null && !item.v.isEmpty()) {
                                // Only items from extras with n == 2 and a non-empty v become
                                // hobby labels. An empty or missing extra list still shows the
                                // label view with no items.
                                if (extra.n == 2) {
                                    userExtraItems.add(item);
                                }
                            }
                        }
                    }
                }
            }

            mUserHobbyLabels.setVisibility(View.VISIBLE);
            mUserHobbyLabels.setColorLabels(userExtraItems);
            mAnchorInfoTextView.setVisibility(View.VISIBLE);
            mAnchorInfoTextView.setText(mOneVsOne.state);
            mAnchorInfoTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mAnchorInfoTextView.setTextSize(16);
            mAnchorIntroTextView.setVisibility(View.VISIBLE);
            mAnchorIntroTextView.setText(mOneVsOne.author != null ? mOneVsOne.author.intro : null);
            mAnchorIntroTextView.setTypeface(Typeface.DEFAULT);
            mAnchorIntroTextView.setTextSize(14);

            // Free calls turn the button into a two-line free-date label with a count. Otherwise
            // live == 1 picks the watch-live icon and text, and any other value picks the
            // start-date ones.
            boolean isFreeCard = mOneVsOne.free_cnt > 0;
            mStartLayout.setSelected(isFreeCard);
            if (isFreeCard) {
                mStartIv.setImageResource(R.drawable.live_one_vs_one_call);
                mStartTv.setTypeface(Typeface.DEFAULT);
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        String.format("免费约会\n(免费%s次)", mOneVsOne.free_cnt));
                // The first five characters are the four-character first line plus the newline, so
                // that part is bold. The count line after it is normal weight at 12sp. For
                // example, free_cnt 3 gives an 11-character string, with spans over 0–5 and 5–11.
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.NORMAL), 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(WindowUtils.sp2px(this, 12)), 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mStartTv.setText(builder);
            } else {
                mStartIv.setImageResource(mOneVsOne.live == 1 ?
                        R.drawable.live_one_vs_one_live :
                        R.drawable.live_one_vs_one_call);
                mStartTv.setText(mOneVsOne.live == 1 ? "观看直播" : "开始约会");
                mStartTv.setTypeface(Typeface.DEFAULT_BOLD);
            }
        } else {
            mUserHobbyLabels.setVisibility(View.GONE);
            mAnchorInfoTextView.setVisibility(View.VISIBLE);
            // The acceptor sees the accept-invite tip from resources, and the caller sees a
            // waiting-for-acceptance line.
            mAnchorInfoTextView.setText(
                    mWebSocketPresenter.isAcceptor() ?
                            getString(R.string.live_one_vs_one_invite_accept_tips) :
                            "等待对方接受邀请");
            mAnchorInfoTextView.setTypeface(Typeface.DEFAULT);
            mAnchorInfoTextView.setTextSize(14);
            mAnchorIntroTextView.setVisibility(View.VISIBLE);
            mAnchorIntroTextView.setText(String.format("%d钻/分钟", mOneVsOne.price));
            mAnchorIntroTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mAnchorIntroTextView.setTextSize(16);
        }
    }

    protected void toStartLive() {
        // The connecting indicator is requested before any early return. Because a player already
        // exists on a retry, calls from the error listener reuse it.
        showConnectingDelayed();

        if (mVideoPlayer == null) {
            mVideoPlayer = VideoPlayer.create();
        }

        // Playback waits for a created player, an available Surface, a match and a non-empty
        // hdl_live_url. If any is missing, nothing is played.
        if (mVideoPlayer == null || mSurface == null || mOneVsOne == null || TextUtils.isEmpty(mOneVsOne.hdl_live_url)) {
            return;
        }

        LogUtils.d("OneVsOneActivity", "toStartLive:" + mOneVsOne.hdl_live_url);
        mVideoPlayer.setDataSource(mOneVsOne.hdl_live_url);
        mVideoPlayer.setSurface(mSurface, mSurfaceWidth, mSurfaceHeight);
        mVideoPlayer.prepareAsync();
        // The preview plays muted.
        mVideoPlayer.setVolumeRate(0);
        mVideoPlayer.setLoop(-1);
        mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer vp) {
                LogUtils.d("OneVsOneActivity", "onPrepared");
                vp.start();

                // The container was set to alpha 0 before this stream was requested, so each new
                // anchor fades in over 200 ms.
                ObjectAnimator.ofFloat(mTextureViewContainer, View.ALPHA, new float[]{0.0F, 1.0F}).
                        setDuration(200L).start();

                hideConnecting();
            }
        });
        mVideoPlayer.setOnInfoListener(new VideoPlayer.OnInfoListener() {
            @Override
            public void onInfo(VideoPlayer vp, int what, int extra) {
                LogUtils.d("OneVsOneActivity", "onInfo");
                switch (what) {
                    case 2:
                        showConnectingDelayed();
                        break;

                    case 3:
                        hideConnecting();
                        break;

                    default:
                        break;
                }
            }
        });

        mVideoPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public void onError(VideoPlayer vp, int what, int extra) {
                LogUtils.d("OneVsOneActivity", "onError what " + what + " extra " + extra);
                showConnecting();

                switch (what) {
                    case 3:
                        // -110 为超时，换一个主播
                        if (extra == -110 &&
                                !mWebSocketPresenter.isRingingOrCalling()) {
                            loadData();
                        } else {
                            // Any other extra, or a timeout during a call, retries the same stream
                            // on the same player.
                            toStartLive();
                        }
                        break;

                    // These codes also retry the same stream, and every other code leaves the
                    // player as it is after showing the connecting indicator.
                    case 4:
                    case 5:
                    case 6:
                        toStartLive();
                        break;

                    default:
                        break;
                }

            }
        });
        mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer vp) {
                LogUtils.d("OneVsOneActivity", "onCompletion");
            }
        });
    }

    @Override
    protected User getPeer() {
        return mOneVsOne != null ? mOneVsOne.author : null;
    }

    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btn_viewed) {
            showRecentVisitAnchorsDialog();
        } else if (id == R.id.btn_exchange) {
            // Exchange fetches another anchor to preview, while random fetches one and calls it
            // straight away.
            loadData();
            OvoStatHelper.statOvoRoomRefresh();
        } else if (id == R.id.btn_random) {
            loadData(true);
            OvoStatHelper.statOvoRoomRandom();
        } else if (id == R.id.btn_start) {
            onStartBtnClicked();
        } else if (id == R.id.tv_live_tips) {
            // Saves the dismissal, which showPickAnchorUI() reads with a default of true.
            PreferenceUtils.instance().putBoolean("ovo_live_tips", false);
            view.setVisibility(View.GONE);
        } else if (id == R.id.btn_close_camera) {
            // REQUEST_PERMISSION is shared with the permission dialog in onStartBtnClicked().
            if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION);
            } else {
                // After the superclass switch handler updates mCameraOpen, the value is saved and
                // the camera is brought into line: it is enabled if it should be open but is not,
                // and torn down if it is closed but still enabled.
                onCameraSwitchChanged();
                OneVsOneHelper.setCameraOpen(mCameraOpen);
                if (mCameraOpen && !mCamera.isCameraEnable()) {
                    onSurfaceTextureAvailable();
                } else if (!mCameraOpen && mCamera.isCameraEnable()){
                    onSurfaceTextureDestroyed();
                }
            }
        }
    }

    private void onStartBtnClicked() {
        // Without the microphone permission, the dialog uses REQUEST_PERMISSION, and
        // onActivityResult() retries this method after an OK result.
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            LivePermissionDialog.show(this, "约会", false, REQUEST_PERMISSION);
            return;
        }

        // The countdown is stopped so it cannot swap the anchor while the user is acting on it.
        mCountDownContainer.setVisibility(View.GONE);
        mShowNextAnchorAnimator.cancel();
        // A live anchor opens that anchor's live room and finishes this screen. With no match
        // loaded, the click does nothing, because the inner check also needs a non-null match.
        if (mOneVsOne == null || mOneVsOne.live == 1) {
            if (mOneVsOne != null && mOneVsOne.author != null) {
                AppUtils.getInstance().getUserInfoProvider().toLive(this, String.valueOf(mOneVsOne
                        .author.getOriginId()), mOneVsOne.author.getOrigin());
                this.finish();
            }
        } else {
            showStartCallUI();
        }
    }

    private void showStartCallUI() {
        // The WebSocket is set up first, and it reads mOneVsOne.room_id, so a match must be set
        // before this runs.
        initWebSocket();

        mCloseBtn.setVisibility(View.GONE);
        // Hiding the bottom bar here switches showUserInfo() below to its call-mode branch and
        // also stops a finished countdown from loading data.
        mBottomBar.setVisibility(View.GONE);
        findViewById(R.id.tv_live_tips).setVisibility(View.GONE);
        findViewById(R.id.btn_viewed).setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.GONE);
        mCountDownContainer.setVisibility(View.GONE);
        mShowNextAnchorAnimator.cancel();

        showUserInfo();
        // Hobby labels belong only to picker mode, even though showUserInfo() may have set their
        // visibility.
        mUserHobbyLabels.setVisibility(View.GONE);
        mUserIntroLinearLayout.setVisibility(View.VISIBLE);
        mCallInfoLinearLayout.setVisibility(View.GONE);
        mCallLineView.setVisibility(View.GONE);
        onUpdateTipsContent();

        mCallActionLayout.setVisibility(View.VISIBLE);
        mHandOffBtn.setVisibility(View.VISIBLE);
        mAcceptBtn.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        setBalanceAlertVisible(false);
        mMicPresenter.resetVideoView();

        onUpdateCameraOpenStatus();
    }

    protected void initWebSocket() {
        // Both the room and the acceptor role come from the current state: the match gives the
        // room id, and a non-empty mRoomId makes this side the acceptor.
        final LiveRoom liveRoom = new LiveRoom(mOneVsOne.room_id);
        mWebSocketPresenter.initWebSocket(liveRoom, false);
        mWebSocketPresenter.attachActivity(this);
        mWebSocketPresenter.setAnchor(getPeer());
        mWebSocketPresenter.setUser(mUser);
        mWebSocketPresenter.setAcceptor(!TextUtils.isEmpty(mRoomId));
    }

    private void showWaitingAcceptCallUI() {
        // Builds on the outgoing-call layout and then adds the accept button. When the presenter
        // reports free calls, the button shows the free-date style and the count.
        showStartCallUI();

        mAcceptBtn.setVisibility(View.VISIBLE);
        if (mWebSocketPresenter.mFreeCardCount > 0) {
            mFreeCardCountTv.setVisibility(View.VISIBLE);
            mFreeCardCountTv.setText(String.format("免费约会%s次", mWebSocketPresenter.mFreeCardCount));
            mAcceptBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.live_one_vs_one_free_btn, 0, 0);
            mAcceptBtn.setText("免费约会");
        } else {
            mFreeCardCountTv.setVisibility(View.GONE);
            mAcceptBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.live_one_vs_one_connect_btn, 0, 0);
            mAcceptBtn.setText("接听");
        }
    }

    @Override
    protected void showInitUIBeforeCall() {
        super.showInitUIBeforeCall();
        // The camera preview is brought in line with the saved switch state before the picker
        // starts loading.
        onUpdateCameraOpenStatus();

        if (mCameraOpen && !mCamera.isCameraEnable()) {
            onSurfaceTextureAvailable();
        } else if (!mCameraOpen && mCamera.isCameraEnable()){
            onSurfaceTextureDestroyed();
        }

        // Also records a room visit for stats each time the picker is entered, which includes
        // every resume after a pause.
        showPickAnchorUI();
        OvoStatHelper.statOvoRoomVisit();
    }

    private void showPickAnchorUI() {
        mTextureView.setVisibility(View.VISIBLE);
        // The tips view stays visible until the user dismisses it once through tv_live_tips.
        boolean isShowTips = PreferenceUtils.instance().getBoolean("ovo_live_tips", true);
        findViewById(R.id.tv_live_tips).setVisibility(isShowTips ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_viewed).setVisibility(View.VISIBLE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorInfoTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mAnchorInfoTextView.setTextSize(16);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setTypeface(Typeface.DEFAULT);
        mAnchorIntroTextView.setTextSize(14);
        // Picker mode keeps the socket closed until a call starts, then loads an anchor.
        disconnectWebSocket();
        loadData();
    }

    @Override
    public void showCallRingUI() {
        super.showCallRingUI();

        // The ring UI drops the picker-only labels and countdown.
        mUserHobbyLabels.setVisibility(View.GONE);
        mCountDownContainer.setVisibility(View.GONE);
    }

    private void showRecentVisitAnchorsDialog() {
        RecentVisitAnchorsDialog dialog = new RecentVisitAnchorsDialog(this, mRecentItems,
                new BaseQuickAdapter.ExOnItemClickListener<OneVsOne>() {
            @Override
            public void onItemClick(BaseQuickAdapter<OneVsOne, BaseViewHolder> adapter, View view, int position) {
                // The chosen recent anchor becomes the current match and is handled like the start
                // button, either opening its live room or starting a call.
                mOneVsOne = mRecentItems.get(position);
                onStartBtnClicked();
            }
        });
        dialog.show();
    }

    @Override
    protected void onAcceptBtnClicked() {
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            // Request code 0, so onActivityResult() does not retry accepting, unlike
            // REQUEST_PERMISSION for starting.
            LivePermissionDialog.show(this, "约会", false, 0);
            return;
        }

        super.onAcceptBtnClicked();
    }

    @Override
    protected void onHandOffBtnClicked() {
        // In browse mode, the hang-up sends a CLOSE dial request and returns to the picker after 1
        // s, instead of running the superclass hang-up.
        if (mStayAfterCallEnd) {
            mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.CLOSE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInitUIBeforeCall();
                }
            }, 1000);
        } else{
            super.onHandOffBtnClicked();
        }
    }

    @Override
    public void onMicConnected() {
        // The muted preview stream is released once the call's own video connects.
        releaseVideoPlayer();
        hideConnecting();

        super.onMicConnected();
        // Forced opaque in case the preview fade never ran.
        mTextureViewContainer.setAlpha(1.0F);

        mUserHobbyLabels.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
    }

    @Override
    public void onMicDisconnected() {
        super.onMicDisconnected();

        // Calls the activity's own onSurfaceTextureDestroyed() hook, not the TextureView listener
        // set in initCamera().
        onSurfaceTextureDestroyed();
    }

    @Override
    protected void onCameraSwitchChanged() {
        super.onCameraSwitchChanged();
        onUpdateCameraOpenStatus();
    }

    private void onUpdateCameraOpenStatus() {
        SimpleDraweeView draweeView = findViewById(R.id.iv_avatar_preview);
        // The blurred user avatar covers the preview only while the camera is off, and the button
        // text switches between close-camera and open-camera.
        if (mUser != null) {
            AppUtils.getInstance().getImageProvider().loadBlurImage(draweeView, mUser.getAvatar(), 5, 10);
        }
        draweeView.setVisibility(mCameraOpen ? View.GONE : View.VISIBLE);
        mCloseCameraBtn.setText(mCameraOpen ? "关闭摄像头" : "打开摄像头");
    }

    public void releaseVideoPlayer() {
        // Safe to call repeatedly. Clearing the field makes the next toStartLive() create a fresh
        // player.
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Retries the start button 1 s after the result for REQUEST_PERMISSION comes back OK.
        if (requestCode == REQUEST_PERMISSION && resultCode == Activity.RESULT_OK) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onStartBtnClicked();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is released after super.onDestroy(), covering the case where the surface was
        // never destroyed first.
        releaseVideoPlayer();
    }

    private void postGuideDate(final View anchorView){
        // The 200 ms delay comes before guideDate() reads the button's height and width for the
        // highlight and label offsets.
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideDate(anchorView);
            }
        }, 200);
    }

    private void guideAcceptDate(final View targetView){
        if (mGuideDateController != null) {
            LogUtils.d("OneVsOneActivity", "guideAcceptDate: mGuideDateController is not null, return");
            return;
        }
        if (GuideManager.isDateGuided(getApplicationContext())){
            LogUtils.d("OneVsOneActivity", "guideAcceptDate: all actions have be done, return");
            return;
        }

        int defTop = WindowUtils.dp2Px(70);
        int realTop = Math.max(defTop, WindowUtils.dp2Px(99));
        int targetSize = WindowUtils.dp2Px(140);
        int targetRadius = targetSize / 2;
        int topDiff = (realTop - defTop) / 2;
        int leftDiff = (targetSize - realTop) / 2;
        int drawOffset = topDiff + leftDiff;

        int labelHeight = WindowUtils.dp2Px(191);
        int labelTopOffset = WindowUtils.dp2Px(70);
        int defWidth = WindowUtils.dp2Px(163);
        final int xOffset = -(defWidth - defTop) / 2;
        HighlightOptions options = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.guide_date
                        , Gravity.TOP
                        , -labelHeight + labelTopOffset - drawOffset) {
                    @Override
                    protected void offsetMargin(MarginInfo marginInfo, ViewGroup parent,
                                                View guidePage) {
                        marginInfo.leftMargin += xOffset;
                    }
                })
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        int radius = (int) Math.min(rectF.width(), rectF.height());
                        GuideHelper.drawCircleHighlight(canvas, rectF, (targetSize - radius) / 2);
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GuideManager.setDateGuided(getApplicationContext());
                        if (mGuideDateController != null) {
                            mGuideDateController.remove();
                            mGuideDateController = null;
                        }
                        GuideHelper.stateDateGuide(mOneVsOne.free_cnt > 0, "click");
                    }
                })
                .build();

        GuidePage guidePage = GuidePage.newInstance()
                .addHighLightWithOptions(targetView,
                        HighLight.Shape.CIRCLE,
                        targetRadius,
                        leftDiff,
                        options,
                        -leftDiff,
                        drawOffset - leftDiff,
                        -leftDiff,
                        leftDiff - topDiff - leftDiff
                )
                .setEverywhereCancelable(false)
                ;

        mGuideDateController = NewbieGuide.with(this)
                .setLabel("guide_date")
                .alwaysShow(true)
                .anchor(getWindow().getDecorView())
                .addGuidePage(guidePage)
                .show();
        GuideHelper.stateDateGuide(mOneVsOne.free_cnt > 0, "show");
    }

    private void guideDate(final View targetView){
        // The guide needs a match for its stats, shows at most once at a time, and is skipped for
        // good once it has been completed.
        if (mOneVsOne == null) {
            LogUtils.d("OneVsOneActivity", "guideDate: mOneVsOne is not null, return");
            return;
        }
        if (mGuideDateController != null) {
            LogUtils.d("OneVsOneActivity", "guideDate: mGuideDateController is not null, return");
            return;
        }
        if (GuideManager.isDateGuided(getApplicationContext())){
            LogUtils.d("OneVsOneActivity", "guideDate: all actions have be done, return");
            return;
        }

        // Half the button height as the corner radius turns the highlight into a pill around the
        // button.
        int radius = targetView.getHeight() / 2;
        int labelHeight = targetView.getHeight();
        int dateLabelHeight = WindowUtils.dp2Px(154);
        int dateLabelWidth = WindowUtils.dp2Px(178);
        int dateLabelLeftShadow = WindowUtils.dp2Px(9);
        int labelOptionBottom = WindowUtils.dp2Px(70);
        int labelBottomY = labelHeight + labelOptionBottom;
        int targetWidth = targetView.getWidth();
        // Centers the guide label over the button and adds the label's left shadow. For example,
        // with a density of 2 and a 300 px button, the label is 356 px and the shadow 18 px,
        // giving (356 − 300) / 2 + 18 = 46 px taken off the left margin.
        final int xOffset = (dateLabelWidth - targetWidth) / 2 + dateLabelLeftShadow;
        HighlightOptions options = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.guide_date
                        , Gravity.BOTTOM
                        , -labelBottomY) {
                    @Override
                    protected void offsetMargin(MarginInfo marginInfo, ViewGroup parent,
                                                View guidePage) {
                        marginInfo.leftMargin -= xOffset;
                    }
                })
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF rectF) {
                        GuideHelper.drawHighlight(canvas, rectF, radius, WindowUtils.dp2Px(2));
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the overlay saves the guide as done, removes it, and then clicks
                        // the highlighted button, so the tap also counts as pressing start.
                        GuideManager.setDateGuided(getApplicationContext());
                        if (mGuideDateController != null){
                            mGuideDateController.remove();
                            mGuideDateController = null;
                        }
                        targetView.performClick();
                        GuideHelper.stateDateGuide(mOneVsOne.free_cnt > 0, "click");
                    }
                })
                .build();

        GuidePage guidePage = GuidePage.newInstance()
                .addHighLightWithOptions(targetView, HighLight.Shape.ROUND_RECTANGLE, radius, 0, options)
                .setEverywhereCancelable(false);

        // The overlay is anchored to the decor view, and outside taps do not cancel it, so only
        // the click listener above can close it.
        mGuideDateController = NewbieGuide.with(this)
                .setLabel("guide_date")
                .alwaysShow(true)
                .anchor(getWindow().getDecorView())
                .addGuidePage(guidePage)
                .show();
        GuideHelper.stateDateGuide(mOneVsOne.free_cnt > 0, "show");
    }
}
