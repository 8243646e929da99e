/*
 * Runs the shared screen for a one-to-one video or audio call; concrete subclasses supply the
 * child layout and the peer user, and subclass type decides anchor-only menu items. initView
 * inflates and binds the views, then creates the signalling presenter (mWebSocketPresenter), the
 * media presenter (mMicPresenter), the pay presenter and the camera/render pipeline; initData then
 * checks login and network and reads the call from the intent. The screen moves from the ringing
 * UI (showCallRingUI) to the connected UI (onPrepareMic, onMicConnected), which has a
 * once-a-second duration ticker, chat, gifts and balance countdowns, and back through
 * onMicDisconnected or showInitUIBeforeCall. The local switches mCameraOpen, mAudioOpen and
 * mSpeakerOpen are pushed to the RTC engine only through onCameraParamsChanged. Every exit goes
 * through doClose and close, and mStayAfterCallEnd decides whether the activity finishes or resets
 * to its pre-call state.
 */
package qsbk.app.live.ui.ovo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qiushibaike.statsdk.StatSDK;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.AudioManagerUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.DateUtil;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.NotificationUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ReviewUtils;
import qsbk.app.core.utils.TimeDelta;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.core.widget.VolumeControllerView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OneVsOneMessageAdapter;
import qsbk.app.live.model.LiveBalanceMessage;
import qsbk.app.live.model.LiveDialRequestMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveOVOGameRequestMessage;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;
import qsbk.app.live.presenter.OneVsOneMicPresenter;
import qsbk.app.live.presenter.OneVsOneWebSocketPresenter;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.utils.OvoStatHelper;
import qsbk.app.live.utils.PopupWindowUtil;
import qsbk.app.live.utils.Utils;
import qsbk.app.live.widget.CircleProgressView;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.live.LivePermissionDialog;
import qsbk.app.ye.videotools.camera.CameraHelper;
import qsbk.app.ye.videotools.camera.CameraLoader;
import qsbk.app.ye.videotools.camera.CameraRender;
import qsbk.app.ye.videotools.faceu.IFURenderer;

public abstract class OneVsOneActivity extends MicConnectBaseActivity implements View.OnClickListener, CameraRender.SurfaceListener,
        GiftBox.GiftBoxListener, PhoneStateReceiver.OnPhoneStateListener, IFURenderer {
    /**
     * Log tag shared with subclasses; it is also passed to LogUtils in showUserInfo and the
     * surface callbacks.
     */
    protected static final String TAG = "OneVsOneActivity";

    /**
     * Raw "from" extra of the launching intent; getEntrance maps it to a label, and it stays null
     * when the extra is absent.
     */
    public String mFrom;
    /**
     * Call data from the "data" intent extra; when null, initData sets mStayAfterCallEnd, and the
     * price and state fallbacks in this class are skipped.
     */
    public OneVsOne mOneVsOne;
    public SimpleDraweeView mFullScreenBackgroundSdv;

    /**
     * Request code checked in onRequestPermissionsResult; only the first grant result for this
     * code is inspected.
     */
    protected final int REQUEST_PERMISSION = 40001;
    protected OneVsOneWebSocketPresenter mWebSocketPresenter;
    protected OneVsOneMicPresenter mMicPresenter;

    protected ByteDanceRenderPresenter mRenderPresenter;
    protected CameraHelper mCameraHelper;
    protected CameraRender mRenderer;
    /**
     * Output size handed to CameraRender.setTextureView in initCamera; subclasses may change both
     * fields before initCamera runs.
     */
    protected int mVideoOutputWidth = 320;
    protected int mVideoOutputHeight = 568;
    protected CameraLoader mCamera;
    private PayPresenter mPayPresenter;

    protected View mUserInfoLinearLayout;

    protected View mCallActionLayout;
    protected View mCloseBtn;
    protected TextView mCloseCameraBtn;
    protected TextView mHandOffBtn;
    protected TextView mAcceptBtn;
    protected TextView mFreeCardCountTv;
    protected View mBottomBar;
    protected View mContentContainer;
    protected LinearLayout mActionLinearLayout;
    protected TextView mNickIdTextView;
    private TextView mFollowBtn;

    protected View mUserIntroLinearLayout;

    protected TextView mAnchorInfoTextView;
    protected TextView mAnchorIntroTextView;
    protected View mCallInfoLinearLayout;
    private View mMuteBtn;
    private TextView mMuteTextView;
    protected View mCallLineView;
    protected TextView mCallDurationTv;
    protected TextView mNetworkQualityTv;

    protected TextView mTipsTextView;

    protected LinearLayout mStartLiveTipsLinearLayout;
    protected TextView mStartLiveTipsTextView;

    protected Button mChatMenuBtn;
    protected ImageView mChargeMenuIv;
    protected ImageView mOtherCameraMenuIv;
    protected ImageView mPrivateMsgMenuIv;

    protected RecyclerView mChatRecyclerView;
    private OneVsOneMessageAdapter mChatAdapter;
    /**
     * Backing list owned by mChatAdapter; it is cleared in place (never replaced) so the adapter
     * keeps the same reference, and every clear is followed by notifyDataSetChanged.
     */
    private List<LiveMessage> mChatData = new ArrayList<>();

    protected EditText mChatEditText;

    /**
     * Local media switches: all start on, the click handlers and onCameraSwitchChanged flip them,
     * and they only reach the RTC engine through onCameraParamsChanged or onMicCameraReady.
     */
    protected boolean mCameraOpen = true;
    protected boolean mAudioOpen = true;
    private boolean mSpeakerOpen = true;
    protected boolean mMicConnect;
    /**
     * Wall-clock millisecond timestamp of when the call started, derived in onUpdateCallData so
     * the ticker can recompute elapsed seconds from the current time instead of counting ticks.
     */
    private long mMicConnectedTime;
    private GiftBox mGiftBox;
    private GiftData mCurrentGift;

    /**
     * When true, close() resets to the pre-call UI instead of finishing; initData sets it only
     * when no call data was passed, and onCloseBtnClicked and onResume clear it.
     */
    protected boolean mStayAfterCallEnd = true;

    protected User mUser;
    /**
     * Camera id used to open the camera; it is 0 when CameraHelper reports no front camera (-1),
     * and updateRendererFlipFlag compares the current facing against it.
     */
    private int mFrontCameraId;

    protected TextureView mCameraView;
    protected FrameLayout mTextureViewContainer, mPreviewContainer;
    private VolumeControllerView mVolumeControllerView;
    private LoadingBar mConnectingLoadingBar;
    private ValueAnimator mBalanceAlertAnimator;

    private PhoneStateReceiver mPhoneStateReceiver;//系统来电状态监听
    protected TimeDelta mWaitingTimeDeltaOfAnchor;//主播等待接听计时
    /**
     * Latest quality levels for the local side and the peer. Both start at 6, so until both sides
     * report, the displayed value is at least 6 and falls in the worst band.
     */
    private int mNetworkQualityOwner = 6;
    private int mNetworkQualityOther = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window is kept awake for the whole call and marked secure, so the system blocks
        // screenshots and non-secure displays. The transparent window background with a black
        // decor view leaves only black behind the layout.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setBackgroundColor(Color.BLACK);
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.live_one_vs_one_activity;
    }

    protected abstract int getChildLayoutId();

    @Override
    protected void onNewIntent(Intent intent) {
        // The call is reported to the analytics agent before the framework handles it. The new
        // intent then replaces the call data, call type and "from" source through initData(Intent)
        // without rebuilding any views.
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        initData(intent);
    }

    @Override
    protected void initView() {
        // Order matters: the child layout must be inflated first because bindViewManually looks up
        // views that may live in it, and the presenters are created before the initializers below
        // that rely on them.
        inflateChildLayout();
        bindViewManually();
        bindClickManually();
        AppUtils.addSupportForTransparentStatusBar(mContentContainer);
        AppUtils.addSupportForTransparentStatusBarMargin(mPreviewContainer);
        Utils.setCornerAfterLollipop(mPreviewContainer, WindowUtils.dp2Px(5));
        mUser = AppUtils.getInstance().getUserInfoProvider().getUser();
        mGiftBox.setGiftType(3);
        mGiftBox.setGiftBoxListener(this);
        // Uses instanceof rather than isAnchor() because isAnchor() delegates to
        // mWebSocketPresenter, which is not created until the next lines.
        setupAnchorOrUserView();
        mMicPresenter = new OneVsOneMicPresenter(this);
        mWebSocketPresenter = new OneVsOneWebSocketPresenter(this);
        mPayPresenter = new PayPresenter(this);
        // Clears any pending call notification as the screen opens; onMicConnected and onDestroy
        // clear it again.
        cancelOneVsOneNotification();
        initMessageList();
        setupChatInput();
        initGiftConfig();
        initCamera();
        initKeyboardEvents();
        registerPhoneStateReceiver();
    }

    protected void bindViewManually() {
        mContentContainer = findViewById(R.id.container_content);
        // Below API 23 the content container gets a transparent background instead of whatever the
        // layout sets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mContentContainer.setBackgroundColor(Color.TRANSPARENT);
        }
        mCloseBtn = findViewById(R.id.btn_close);
        mCloseCameraBtn = findViewById(R.id.btn_close_camera);
        mVolumeControllerView = findViewById(R.id.vc);

        mCameraView = findViewById(R.id.live_ovo_aty_ttv);
        mTextureViewContainer = findViewById(R.id.live_ovo_aty_fl_ttv_container);
        mPreviewContainer = findViewById(R.id.live_ovo_aty_fl_preview_container);
        mFullScreenBackgroundSdv = findViewById(R.id.live_ovo_aty_full_screen_background);

        mConnectingLoadingBar = findViewById(R.id.live_ovo_aty_lb_connecting);

        mUserInfoLinearLayout = findViewById(R.id.ll_user_info);
        mNickIdTextView = findViewById(R.id.tv_nick_id);
        mFollowBtn = findViewById(R.id.tv_follow);

        mStartLiveTipsLinearLayout = findViewById(R.id.live_ovo_tips_ll_root);
        mStartLiveTipsTextView = findViewById(R.id.live_ovo_tips_tv_content);

        mUserIntroLinearLayout = findViewById(R.id.ll_user_intro);

        mCallInfoLinearLayout = findViewById(R.id.ll_call_info);
        mCallLineView = findViewById(R.id.line);
        mCallDurationTv = findViewById(R.id.tv_call_duration);
        mNetworkQualityTv = findViewById(R.id.tv_network_quality);
        mTipsTextView = findViewById(R.id.tv_tips);
        mAnchorInfoTextView = findViewById(R.id.tv_anchor_info);
        mAnchorIntroTextView = findViewById(R.id.tv_anchor_intro);

        mCallActionLayout = findViewById(R.id.ll_call_action);
        mHandOffBtn = findViewById(R.id.btn_hand_off);
        mAcceptBtn = findViewById(R.id.btn_accept);
        mFreeCardCountTv = findViewById(R.id.tv_free_card_count);

        mBottomBar = findViewById(R.id.container_bottom_bar);
        mGiftBox = findViewById(R.id.gift_box);

        mChatRecyclerView = findViewById(R.id.live_ovo_aty_ctv_chat);
        mActionLinearLayout = findViewById(R.id.live_ovo_aty_ll_bottom_actions);
        mChatMenuBtn = findViewById(R.id.live_ovo_aty_btn_menu_chat);
        mChargeMenuIv = findViewById(R.id.live_ovo_aty_ib_menu_charge);
        mOtherCameraMenuIv = findViewById(R.id.live_ovo_aty_iv_menu_other_camera);
        mPrivateMsgMenuIv = findViewById(R.id.live_ovo_aty_iv_menu_pm);
        mChatEditText = findViewById(R.id.live_ovo_et_chat);
    }

    protected void bindClickManually() {
        mFullScreenBackgroundSdv.setOnClickListener(this);
        mContentContainer.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mCloseCameraBtn.setOnClickListener(this);
        mUserInfoLinearLayout.setOnClickListener(this);
        mFollowBtn.setOnClickListener(this);
        mHandOffBtn.setOnClickListener(this);
        mAcceptBtn.setOnClickListener(this);
        // Touching the chat list closes the topmost overlay on finger down, but returning false
        // keeps scrolling working.
        mChatRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onInterceptBackPressed();
                }
                return false;
            }
        });
        mChatMenuBtn.setOnClickListener(this);
        mChargeMenuIv.setOnClickListener(this);
        findViewById(R.id.live_ovo_aty_iv_menu_gift).setOnClickListener(this);
        findViewById(R.id.live_ovo_aty_iv_menu_game).setOnClickListener(this);
        mOtherCameraMenuIv.setOnClickListener(this);
        mPrivateMsgMenuIv.setOnClickListener(this);
        findViewById(R.id.live_ovo_aty_iv_menus).setOnClickListener(this);
    }

    private void setupChatInput() {
        mChatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sends on the IME send action or on a hardware Enter key event; the event is null
                // for pure IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
    }

    protected void sendMessage() {
        // The input is trimmed, then each newline becomes a space, e.g. " hi\nthere " becomes "hi
        // there". Whitespace-only input is therefore rejected as empty below, with a toast.
        String text = mChatEditText.getText().toString().trim().replaceAll("\n", " ");
        if (TextUtils.isEmpty(text)) {
            ToastUtil.Short(R.string.empty_input);
            return;
        }
        // The keyboard is hidden first. Its hide callback (initKeyboardEvents) then hides the
        // input box through switchChatInput, and the field is cleared only after the message has
        // been handed to the socket presenter.
        KeyBoardUtils.hideSoftInput(getActivity());
        LiveMessageBase message =
                LiveMessage.createCommentMessage(mUser.getOriginId(), text, null,
                        AppUtils.getInstance().getUserInfoProvider().getChatEffectId());
        mWebSocketPresenter.sendMessage(message);
        mChatEditText.setText("");
    }

    /**
     * Called from the keyboard listener: the box shows above the keyboard, using the reported
     * height as its bottom margin, and hides when the keyboard closes.
     */
    private void switchChatInput(int paddingBottom, boolean hidden) {
        if (hidden) {
            hideChatInput();
        } else {
            showChatInput(paddingBottom);
        }
    }

    private void showChatInput(int paddingBottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mChatEditText.getLayoutParams();
        // When the margin is already right, the view only needs to be made visible; otherwise only
        // the layout params are updated. Both paths request focus.
        if (params.bottomMargin == paddingBottom) {
            mChatEditText.setVisibility(View.VISIBLE);
        } else {
            params.bottomMargin = paddingBottom;
            mChatEditText.setLayoutParams(params);
        }
        mChatEditText.requestFocus();
    }

    private void hideChatInput() {
        // INVISIBLE rather than GONE, so the field keeps its place in the layout.
        mChatEditText.setVisibility(View.INVISIBLE);
    }

    private void setupAnchorOrUserView() {
        // The anchor side sees the peer-camera toggle, and the user side sees the charge button
        // instead; the two are mutually exclusive.
        boolean anchor = this instanceof OneVsOneAnchorActivity;
        mOtherCameraMenuIv.setVisibility(anchor ? View.VISIBLE : View.GONE);
        mChargeMenuIv.setVisibility(anchor ? View.GONE : View.VISIBLE);
    }

    private void registerPhoneStateReceiver() {
        IntentFilter phoneStateIntentFilter = new IntentFilter();
        // Listens for system phone-state broadcasts; PhoneStateReceiver reports back through
        // onCallIdle and onCallOffHook, and onDestroy unregisters it.
        phoneStateIntentFilter.addAction("android.intent.action.PHONE_STATE");
        mPhoneStateReceiver = new PhoneStateReceiver(this);
        registerReceiver(mPhoneStateReceiver, phoneStateIntentFilter);
    }

    private void inflateChildLayout() {
        ViewStub stub = findViewById(R.id.stub_content);
        // findViewById returns null once a ViewStub has been inflated and replaced, so this guard
        // makes a second call do nothing.
        if (stub != null) {
            stub.setLayoutResource(getChildLayoutId());
            stub.inflate();
        }
    }

    private void onSendGift() {
        // The gift is sent only when the presenter knows the anchor; the overlay is closed either
        // way. The last argument is 0 when the gift box is using diamonds and 1 otherwise.
        User anchor = mWebSocketPresenter.getAnchor();
        if (anchor != null) {
            LiveMessageBase message = LiveMessage.createGiftMessage(mWebSocketPresenter.getLoginUser().getOriginId(),
                    mCurrentGift.gd, anchor.getOrigin(), anchor.getOriginId(), mGiftBox.isUsingDiamond() ? 0L : 1L);
            mWebSocketPresenter.sendMessage(message);
        }
        onInterceptBackPressed();
    }

    @Override
    protected void initData() {
        // Runs before the intent is read. A logged-out user or a device without network gets a
        // toast and the activity finishes before any call state is set up.
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            ToastUtil.Short(R.string.user_not_login);
            finish();
            return;
        }

        if (!NetworkUtils.getInstance().isNetworkAvailable()) {
            ToastUtil.Short(R.string.network_not_well);
            finish();
            return;
        }

        // Stops any other running live activity before this call takes over.
        LiveHelper.stopLivingActivity();

        initData(getIntent());
    }

    protected void initData(Intent intent) {
        // Dereferences mWebSocketPresenter, so it must run after initView has created it; any open
        // grade dialog is closed before new call data is applied.
        mWebSocketPresenter.closeGradeDialog(true);

        // The type defaults to 1 both when the intent is null and when the "type" extra is
        // missing, and it is forwarded to the presenter.
        int type = 1;
        if (intent != null) {
            mOneVsOne = (OneVsOne) intent.getSerializableExtra("data");
            type = intent.getIntExtra("type", 1);
            mFrom = intent.getStringExtra("from");
        }
        mWebSocketPresenter.setCallType(type);
        // A launch without call data means this screen should stay open after a call ends (see
        // close()); with call data the activity finishes once the call is over.
        mStayAfterCallEnd = mOneVsOne == null;
    }

    /**
     * Hook for taps on the full-screen background; this class does nothing here.
     */
    protected void handleClickByEmptyArea() {
    }

    protected void disconnectWebSocket() {
        // Disconnects first and then detaches, so the presenter drops its socket before losing its
        // activity link.
        mWebSocketPresenter.disconnect();
        mWebSocketPresenter.detach();
    }

    public void showGoAuthDialog(final Activity activity) {
        // Both buttons close the call via doClose; the positive one first opens the verification
        // flow with the passed activity. The dialog is shown only when that activity is a
        // FragmentActivity, and otherwise nothing appears.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                AppUtils.getInstance().getUserInfoProvider().toAuth(activity);
                doClose();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                doClose();
            }
        };
        builder.message(activity.getString(R.string.auth_verify_ask_for))
                .positiveAction(activity.getString(R.string.auth_verify_to_do))
                .negativeAction(activity.getString(R.string.setting_cancel));
        if (activity instanceof FragmentActivity) {
            AppUtils.showDialogFragment((FragmentActivity) activity, builder);
        }
    }

    private void initMessageList() {
        String model = DeviceUtils.getDeviceModel();
        // Vertical fading edge is turned off for device models whose name contains either checked
        // substring and stays on for all others.
        mChatRecyclerView.setVerticalFadingEdgeEnabled(!(model.contains("Meitu") || model.contains("meitu")));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps a short chat list pinned to the bottom, so new messages
        // appear next to the input area.
        layoutManager.setStackFromEnd(true);
        mChatRecyclerView.setLayoutManager(layoutManager);
        mChatAdapter = new OneVsOneMessageAdapter(mChatData);
        mChatRecyclerView.setAdapter(mChatAdapter);
    }

    private void initGiftConfig() {
        String currentNetworkStateDetail = NetworkUtils.getInstance().getNetworkDetailType();
        // Warns once at startup when the connection is available but its detail type is not
        // "WiFi"; a null type gives no warning.
        if (currentNetworkStateDetail != null && !currentNetworkStateDetail.equals("WiFi") &&
                NetworkUtils.getInstance().isNetworkAvailable()) {
            ToastUtil.Short(R.string.netstate_mobile);
        }

        // Each successful config refresh rebuilds the gift views; onDestroy clears this callback
        // so the shared config utility stops calling into the finished activity.
        ConfigInfoUtil.instance().setUpdateConfigCallback(new ConfigInfoUtil.UpdateConfigCallback() {
            @Override
            public void onSuccess() {
                if (mGiftBox != null) {
                    mGiftBox.initGiftView();
                }
            }
        });
        ConfigInfoUtil.instance().updateConfigInfo(true);
    }

    protected void initCamera() {
        // The renderer listens for the texture surface, renders at the configured output size, and
        // routes frames through this activity's onDrawFrame as its filter hook.
        mRenderer = new CameraRender(this);
        TextureView view = getCameraView();
        view.setSurfaceTextureListener(mRenderer);
        mRenderer.setTextureView(view, true, mVideoOutputWidth, mVideoOutputHeight);
        mRenderer.bindFuRender(this);
        mCameraHelper = new CameraHelper(this);
        mFrontCameraId = mCameraHelper.hasFrontCamera();
        // CameraHelper returns -1 when there is no front camera; the loader then opens camera 0.
        if (mFrontCameraId == -1)
            mFrontCameraId = 0;
        mCamera = new CameraLoader(mFrontCameraId, mCameraHelper, mRenderer, getMainLooper());
        mCamera.setLiveFlag();
        // The beauty/effects presenter is bound to the same renderer. It is initialized only when
        // the surface becomes available and deinitialized when the surface is destroyed or the
        // activity ends.
        mRenderPresenter = new ByteDanceRenderPresenter(this);
        mRenderPresenter.bindRender(mRenderer);
    }

    protected TextureView getCameraView() {
        return mCameraView;
    }

    protected void showConnectingDelayed() {
        // Same loading bar as showConnecting, but passing 1000 to show() instead of 0.
        mConnectingLoadingBar.show(1000);
    }

    public void showConnecting() {
        mConnectingLoadingBar.show(0);
    }

    public void hideConnecting() {
        mConnectingLoadingBar.hide();
    }

    @Override
    public void onGiftItemClick(GiftData giftData) {
        // Only remembers the selection; nothing is sent until doSendGift.
        mCurrentGift = giftData;
    }

    @Override
    public void doSendGift() {
        // A non-anchor without enough balance for the gift price gets the pay dialog with
        // closeIfCancel false, so cancelling keeps the call. Otherwise the gift is sent only when
        // it is marked selected and a user is present.
        if (mCurrentGift == null) {
            return;
        }
        if (isInsufficientBalance(mCurrentGift.pr) && !isAnchor()) {
            showToPayDialog(false);
        } else if (mCurrentGift.selected) {
            if (AppUtils.getInstance().getUserInfoProvider().getUser() == null) {
                return;
            }
            onSendGift();
        }
    }

    public boolean isInsufficientBalance(long price) {
        return mPayPresenter.isInsufficientBalance(price);
    }

    public void showToPayDialog() {
        showToPayDialog(true);
    }

    public void showToPayDialog(final boolean closeIfCancel) {
        // While the app is in review, no pay dialog appears and the call continues.
        if (ReviewUtils.isInReview)
            return;

        int titleId = R.string.live_balance_not_sufficient;
        int positiveId = R.string.live_charge;
        // The callee gets the one-to-one wording for both title and button. A caller asked from a
        // gift (closeIfCancel false) gets the hint title. Otherwise the default texts apply.
        if (mWebSocketPresenter.isAcceptor()) {
            titleId = R.string.live_one_vs_one_balance_not_sufficient;
            positiveId = R.string.live_one_vs_one_charge;
        } else if (!closeIfCancel) {
            titleId = R.string.live_balance_not_sufficient_hint;
        }

        mPayPresenter.showToPayDialog(titleId, positiveId, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling ends the call only when the dialog came from a balance problem that
                // blocks the call, not from a gift purchase.
                if (closeIfCancel) {
                    doClose();
                }
            }
        }, "1V1");
    }

    @Override
    public void toPayActivity() {
        mPayPresenter.toPayActivity("1V1");
    }

    public boolean isAnchor() {
        return mWebSocketPresenter.isAnchor();
    }

    public void onUpdateCallData(long duration, long couponCount, long giftCount) {
        // The first value is shown at once, then the start time is back-computed: a duration of 90
        // s sets mMicConnectedTime to now minus 90 000 ms, so the ticker keeps counting from 90
        // without the server resending it. The coupon and gift counts are not used here.
        onUpdateCallDuration(duration);

        mMicConnectedTime = System.currentTimeMillis() - duration * 1000;
        postDelayed(mRefreshCallDurationRunnable);
    }

    private Runnable mRefreshCallDurationRunnable = new Runnable() {

        @Override
        public void run() {
            // Elapsed time is recomputed from the wall clock each tick, so a late tick never
            // drifts the display. The ticker reschedules itself every 1000 ms only while the
            // presenter reports an active call, so it stops on its own after hang-up.
            long duration = (System.currentTimeMillis() - mMicConnectedTime) / 1000;
            onUpdateCallDuration(duration);
            if (mWebSocketPresenter.isOnCall()) {
                postDelayed(this, 1000);
            }
        }
    };

    protected void onUpdateCallDuration(long duration) {
        // DateUtil formats the seconds, and the result is inserted into the localized
        // talk-duration string.
        String formattedDuration = DateUtil.formatDuration(duration);
        mCallDurationTv.setText(getString(R.string.live_one_vs_one_talk_duration, formattedDuration));
    }

    public void onUpdateOneVsOneData(int price, int audio_price) {
        // Only positive prices overwrite the stored ones, so a 0 for one field (e.g. audio_price
        // 0) keeps its previous value; without call data the update is dropped.
        if (mOneVsOne != null) {
            if (price > 0)
                mOneVsOne.price = price;
            if (audio_price > 0)
                mOneVsOne.audio_price = audio_price;
        }
    }

    public void onUpdateNetworkQuality(int uid, int txQuality, int rxQuality) {
        // The worse of the send and receive levels is used, and reports above 6 are ignored.
        // Higher numbers are treated as worse throughout: below 3 is the good band, 3–4 the
        // warning band, and 5–6 the bad band.
        int networkQuality = Math.max(txQuality, rxQuality);
        if (networkQuality > 6)
            return;
        // uid 为 0 表示本端
        if (uid == 0) {
            // A uid of 0 updates the local side and any other uid updates the peer, so the
            // displayed value is always the worse of the two latest reports.
            mNetworkQualityOwner = networkQuality;
        } else {
            mNetworkQualityOther = networkQuality;
        }

        networkQuality = Math.max(mNetworkQualityOwner, mNetworkQualityOther);
        String note;
        if (networkQuality < 3) {
            note = "网络极好";
        } else {
            // The blame goes to the local side when its level equals the worst value, including a
            // tie; e.g. owner 4, other 2 gives the local "moderate" note in yellow with the
            // warning icon, while owner 2, other 5 gives the peer "poor" note in red.
            String side = networkQuality == mNetworkQualityOwner ? "当前" : "对方";
            String quality = networkQuality < 5 ? "网络一般" : "网络较差";
            note = side + quality;
        }

        int resId;
        if (networkQuality < 3) {
            resId = R.drawable.live_one_vs_one_network_quality_good;
        } else if (networkQuality < 5) {
            resId = R.drawable.live_one_vs_one_network_quality_warning;
        } else {
            resId = R.drawable.live_one_vs_one_network_quality_bad;
        }

        String color;
        if (networkQuality < 3) {
            color = "#49DE4D";
        } else if (networkQuality < 5) {
            color = "#FFED1A";
        } else {
            color = "#FF3D00";
        }

        // The label stays hidden until the first accepted report; after that each report refreshes
        // text, colour and left icon together.
        mNetworkQualityTv.setVisibility(View.VISIBLE);
        mNetworkQualityTv.setText(note);
        mNetworkQualityTv.setTextColor(Color.parseColor(color));
        mNetworkQualityTv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void showLiveMessage(LiveMessage message) {
        // The adapter appends to mChatData, so scrolling to its last index reveals the new
        // message.
        mChatAdapter.addItem(message);
        mChatRecyclerView.smoothScrollToPosition(mChatData.size() - 1);
    }

    public void onBalanceUpdate(LiveMessage message) {
        // The cast assumes the presenter only routes balance messages here. A message without
        // content is ignored.
        LiveBalanceMessage balanceMessage = (LiveBalanceMessage) message;
        if (balanceMessage.getLiveMessageContent() != null) {
            final long balance = balanceMessage.getBalance();
            final long package_coin = balanceMessage.getPackageCoin();
            // The new balance and package coin are stored in the user provider at once; the gift
            // box view is updated on a posted runnable.
            AppUtils.getInstance().getUserInfoProvider().setBalance(balance, package_coin);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGiftBox.setBalanceView(balance, package_coin);
                }
            });
        }
    }

    public void onBalanceAlert(final long duration, String content) {
        // In review mode no countdown is shown.
        if (ReviewUtils.isInReview)
            return;

        setBalanceAlertVisible(true);
        // A previous countdown is cancelled before a new one starts, so its end listener cannot
        // close the call; cancel also triggers that listener's cancel callback, which sets its
        // flag first.
        if (mBalanceAlertAnimator != null) {
            mBalanceAlertAnimator.cancel();
        }

        final CircleProgressView progressView = findViewById(R.id.progress);
        // Example: duration 30 sets the ring maximum to 30 and shows "30", then the animator
        // counts from 30 down to 0 over 30 000 ms at a linear rate, updating both ring and text.
        progressView.setMaxProgress((int) duration);
        final TextView tvDuration = findViewById(R.id.tv_duration);
        tvDuration.setText(String.valueOf(duration));

        TextView tvBalanceAlertContent = findViewById(R.id.tv_balance_alert_content);
        tvBalanceAlertContent.setText(content);
        View containerBalanceAlert = findViewById(R.id.container_balance_alert);
        containerBalanceAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the alert opens the pay page for the user side only; the anchor's tap
                // does nothing.
                if (!isAnchor()) {
                    toPayActivity();
                }
            }
        });

        postDelayed(new Runnable() {
            @Override
            public void run() {
                mBalanceAlertAnimator = ValueAnimator.ofInt((int) duration, 0);
                mBalanceAlertAnimator.setDuration(duration * 1000);
                mBalanceAlertAnimator.setInterpolator(new LinearInterpolator());
                mBalanceAlertAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int ivalue = (Integer) animation.getAnimatedValue();
                        progressView.setProgress(ivalue);
                        tvDuration.setText(String.valueOf(ivalue));
                    }
                });
                mBalanceAlertAnimator.addListener(new AnimatorListenerAdapter() {
                    private boolean isCanceled = false;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isCanceled = true;
                    }

                    // A natural end on the user side while still on call closes the call; an end
                    // after cancel, e.g. after a successful top-up in onActivityResult, leaves it
                    // running. On the anchor side, any end, including a cancel, only hides the
                    // alert.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!isAnchor() && !isCanceled && mWebSocketPresenter.isOnCall()) {
                            doClose();
                        } else if (isAnchor()) {
                            setBalanceAlertVisible(false);
                        }
                    }
                });
                mBalanceAlertAnimator.start();
            }
        });
    }

    public void setBalanceAlertVisible(boolean visible) {
        findViewById(R.id.container_balance_alert).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void showBeautyDialog() {
        // Any open overlay is closed before the effect panel opens, so only one panel shows at a
        // time.
        onInterceptBackPressed();
        mRenderPresenter.showFeature("effect");
    }

    private void initKeyboardEvents() {
        KeyBoardUtils.build().setOnKeyboardHiddenChangedListener(this, new KeyBoardUtils.OnKeyboardHiddenChangedListener() {
            @Override
            public void onNavigationBarChanged(int navigationHeight) {
                // The bottom padding tracks the hidden navigation bar height, and the effects
                // presenter is told the same height so its panel lines up.
                mContentContainer.setPadding(mContentContainer.getPaddingLeft(),
                        mContentContainer.getPaddingTop(), mContentContainer.getPaddingRight(), getNavigationHideHeight());
                mRenderPresenter.onNavigationBarStatusChanged(getNavigationHideHeight());
            }

            @Override
            public void onSoftKeyboardHiddenChanged(int messageHeight, boolean isHidden) {
                switchChatInput(messageHeight, isHidden);
            }
        });
    }

    private void statBeautyParams() {

    }

    public void showCallRingUI() {
        // The remote video area shows only for video calls, and the local preview only when this
        // side is the callee of a video call. The close button and bottom bar are hidden while
        // ringing.
        boolean isVideoCall = mWebSocketPresenter.isVideoCallType();
        mTextureViewContainer.setVisibility(isVideoCall ? View.VISIBLE : View.GONE);
        mPreviewContainer.setVisibility(isVideoCall && mWebSocketPresenter.isAcceptor() ? View.VISIBLE : View.GONE);

        mCloseBtn.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);

        setBalanceAlertVisible(false);

        mCallActionLayout.setVisibility(View.VISIBLE);

        // 显示挂断按钮
        mHandOffBtn.setVisibility(View.VISIBLE);
        // 被叫显示接听按钮
        mAcceptBtn.setVisibility(mWebSocketPresenter.isAcceptor() ? View.VISIBLE : View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        // The video views are reset and the peer's info is shown and reloaded for the ringing
        // screen.
        mMicPresenter.resetVideoView();
        initUserInfo();
    }

    public void initUserInfo() {
        showUserInfo();
        loadUserInfo();
    }

    protected void showUserInfo() {
        // The peer can be null, e.g. before call data arrives; then nothing is shown and only a
        // debug log is written.
        User user = getPeer();
        if (user != null) {
            mUserInfoLinearLayout.setVisibility(View.VISIBLE);
            // The peer's original avatar is loaded blurred into the full-screen background, with
            // the two numeric arguments given to the image provider.
            AppUtils.getInstance().getImageProvider().loadBlurImage(mFullScreenBackgroundSdv, user.getAvatarOriginUrl(), 5, 10);
            ((SimpleDraweeView) findViewById(R.id.iv_user_avatar)).setImageURI(user.getAvatar());
            ((TextView) findViewById(R.id.tv_user_name)).setText(user.getName());
            // The nick id line is hidden when the id is empty. The follow button is hidden once
            // the peer is already followed.
            mNickIdTextView.setText(getString(R.string.user_nick_id, user.nick_id));
            mNickIdTextView.setVisibility(!TextUtils.isEmpty(user.nick_id) ? View.VISIBLE : View.GONE);
            // 已关注，隐藏关注按钮
            mFollowBtn.setVisibility(user.isFollow() ? View.GONE : View.VISIBLE);
        } else {
            LogUtils.d(TAG, "showUserInfo user is null");
        }
    }

    private void onUserInfoClicked() {
        // A tap first closes any overlay; the profile opens only when nothing was closed and no
        // call is ringing or in progress.
        if (onInterceptBackPressed() || mWebSocketPresenter.isRingingOrCalling()) {
            return;
        }
        User user = getPeer();
        AppUtils.getInstance().getUserInfoProvider().toUserPage(this, user);
    }

    public void loadUserInfo() {
        loadUserInfo(getPeer());
    }

    public void loadUserInfo(final User user) {
        if (user == null) {
            return;
        }

        // The user endpoint is formatted with the peer's platform id; the origin and origin id go
        // as query parameters.
        String url = String.format(UrlConstants.ONE_VS_ONE_USER_INFO, user.getPlatformId());
        NetRequest.getInstance().get(url, new qsbk.app.core.net.Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query_source", Long.toString(user.getOrigin()));
                params.put("query_source_id", Long.toString(user.getOriginId()));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The fields are copied onto the same User object that was passed in, so later
                // getPeer() reads see the refreshed values; then the header and tips are redrawn.
                User newUser = response.getResponse(new TypeToken<User>() {
                });
                if (newUser != null) {
                    user.avatar = newUser.avatar;
                    user.gender = newUser.gender;
                    user.age = newUser.age;
                    user.intro = newUser.intro;
                    user.is_follow = newUser.is_follow;
                    user.name = newUser.name;
                    user.nick_id = newUser.nick_id;
                    user.state = newUser.state;
                    showUserInfo();
                    onUpdateTipsContent();
                }

                // On the anchor side, a "price1v1" field in the parent response replaces the
                // anchor intro text, whether or not the user body parsed.
                if (isAnchor() && response.parent.has("price1v1")) {
                    mAnchorIntroTextView.setText(response.parent.optString("price1v1"));
                }
            }
        }, "ovo_user_info", true);
    }


    protected void onUpdateTipsContent() {
        // The tips text is the state line plus the intro. State comes from the call data first,
        // then from the peer; the intro falls back to a fixed placeholder. With no state at all
        // only the intro shows, e.g. state empty and intro "hi" gives just "hi".
        String intro = "暂无用户描述";
        String state = mOneVsOne != null ? mOneVsOne.state : null;
        User user = getPeer();
        if (user != null) {
            if (TextUtils.isEmpty(state)) {
                state = user.state;
            }
            if (!TextUtils.isEmpty(user.intro)) {
                intro = user.intro;
            }
        }
        String tips = TextUtils.isEmpty(state) ? intro : state + "\n" + intro;
        mTipsTextView.setText(tips);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logout while the screen was in the background ends the screen. The stay flag is
        // cleared first so doClose finishes instead of resetting.
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            mStayAfterCallEnd = false;
            doClose();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first result of this screen's own request is checked; a denial shows the
            // permission dialog, told whether this side is the anchor.
            if (requestCode == REQUEST_PERMISSION && grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    LivePermissionDialog.show(this, "约会", isAnchor(), 0);
                }
            }
        }
    }

    private boolean isCameraEnabled() {
        return mCamera != null && mCamera.isCameraEnable();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(TAG, "live onStop ");
        // On stop, the grade dialog is closed with false, while initData closes it with true.
        mWebSocketPresenter.closeGradeDialog(false);
    }

    @Override
    public void onCallIdle() {
    }

    @Override
    public void onCallOffHook() {
        doClose();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the topmost overlay and only reaches the close flow when nothing was
        // open.
        if (onInterceptBackPressed()) {
            return;
        }
        onCloseBtnClicked();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            onCloseBtnClicked();
        } else if (id == R.id.btn_hand_off) {
            // The flag is set before the hand-off handling runs, so isHandOffForwardly() can tell
            // code reacting to the hang-up that this button caused it. showInitUIBeforeCall clears
            // it.
            mHandOffForwardly = true;
            onHandOffBtnClicked();
        } else if (id == R.id.btn_accept) {
            onAcceptBtnClicked();
        } else if (id == R.id.btn_true_words) {
            // Both game buttons record this side as the game caller, send a game request of the
            // matching type over the socket and dismiss the options popup.
            OvoStatHelper.setGameCaller();
            mWebSocketPresenter.sendMessage(new LiveOVOGameRequestMessage(LiveOVOGameRequestMessage.TRUE_WORDS));
            PopupWindowUtil.getInstance().dismiss();
        } else if (id == R.id.btn_one_vs_one) {
            OvoStatHelper.setGameCaller();
            mWebSocketPresenter.sendMessage(new LiveOVOGameRequestMessage(LiveOVOGameRequestMessage.ONE_VS_ONE));
            PopupWindowUtil.getInstance().dismiss();
        } else if (id == R.id.recyclerview || id == R.id.container_content) {
            onInterceptBackPressed();
        } else if (id == R.id.iv_switch_camera) {
            // The user side cannot flip cameras while its camera is off; the anchor always can.
            if (!mCameraOpen && !isAnchor()) {
                ToastUtil.Short(R.string.live_camera_open_hint);
                return;
            }
            if (mCamera != null) {
                mCamera.switchCamera();
                updateRendererFlipFlag();
            }
        } else if (id == R.id.iv_beauty || id == R.id.btn_beauty) {
            showBeautyDialog();
        } else if (id == R.id.ll_user_info) {
            onUserInfoClicked();
        } else if (id == R.id.iv_mute) {
            // Mute toggles mAudioOpen, refreshes the menu button, and pushes the change to the
            // engine right away.
            mAudioOpen = !mAudioOpen;
            onUpdateMuteBtn();
            onCameraParamsChanged();
        } else if (id == R.id.iv_speaker) {
            onSpeakerChanged();
        } else if (id == R.id.tv_follow) {
            doFollow(getPeer());
        } else if (id == R.id.live_ovo_aty_btn_menu_chat) {
            // The chat keyboard and the game menu open only while ringing or on a call.
            if (mWebSocketPresenter.isRingingOrCalling()) {
                KeyBoardUtils.showSoftInput(this, mChatEditText);
            }
        } else if (id == R.id.live_ovo_aty_ib_menu_charge) {
            toPayActivity();
        } else if (id == R.id.live_ovo_aty_iv_menu_gift) {
            mGiftBox.show();
            // The gift box needs an opaque navigation bar; onInterceptBackPressed restores the
            // transparent one when the box closes.
            WindowUtils.setNonTransparentNavigationBar(this);
            StatServiceHelper.onEvent("mobile_gift_page_visit", "gift_place", "1v1");
        } else if (id == R.id.live_ovo_aty_iv_menu_game) {
            if (mWebSocketPresenter.isRingingOrCalling()) {
                showGameOptions(view);
            }
        } else if (id == R.id.live_ovo_aty_iv_menu_other_camera) {
            switchOtherCamera();
        } else if (id == R.id.live_ovo_aty_iv_menu_pm) {
            LogUtils.d(TAG, "onclick: click pm menu");
        } else if (id == R.id.live_ovo_aty_iv_menus) {
            showMenuUI();
        } else if (id == R.id.live_ovo_aty_full_screen_background) {
            handleClickByEmptyArea();
        }
    }

    public void updateRendererFlipFlag() {
        if (mCamera != null && mRenderer != null) {
            // Only logs the flip decision: while ringing or calling it compares the current camera
            // facing with the stored front camera id, otherwise it logs false.
            boolean isRingingOrCalling = mWebSocketPresenter.isRingingOrCalling();
            if (isRingingOrCalling) {
                int cameraFacing = mCamera.getCameraFacing();
                LogUtils.w("setFlipFlag flag: " + (cameraFacing != mFrontCameraId) + " mPk: 1");
            } else {
                LogUtils.w("setFlipFlag flag: false mPk: 1");
            }
        }
    }

    private void switchOtherCamera() {
        // 用户关闭了摄像头时，主播不能切换
        if (isAnchor() && !mMicPresenter.mUserCameraOpen) {
            ToastUtil.Short("用户已关闭摄像头");
            return;
        }
        // 切换
        mOtherCameraMenuIv.setSelected(!mOtherCameraMenuIv.isSelected());
        ToastUtil.Short(!mOtherCameraMenuIv.isSelected() ? R.string.live_ovo_switch_other_camera_on : R.string.live_ovo_switch_other_camera_off);
        onCameraSwitchChanged();
    }

    public void onMicCameraReady() {
        // Posted so it runs after the engine is ready. The current mute choice is applied to the
        // stream once the engine exists, because a mute toggled before connecting had no engine to
        // reach.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rtcEngine() != null) {
                    rtcEngine().muteLocalAudioStream(!mAudioOpen);
                }

                updateRendererFlipFlag();
            }
        });
    }

    protected void onHandOffBtnClicked() {
        onCloseBtnClicked();
    }

    protected void onAcceptBtnClicked() {
        // The presenter is re-attached to this activity when it is not bound to a one-to-one
        // activity, and a "connecting" toast shows when the socket is down.
        if (!mWebSocketPresenter.isOneVsOneActivity()) {
            mWebSocketPresenter.attachActivity(this);
        }

        if (!mWebSocketPresenter.isConnected()) {
            ToastUtil.Short(R.string.live_one_vs_one_call_connecting);
        }

        if (isAnchor()) {
            // The anchor always sends ACCEPT. The user resets the stored disturb-click counter to
            // 1, then sends USER_ACCEPT if a round id exists. Without a round and with a live
            // socket it asks to reconnect instead, and without either nothing is sent.
            mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.ACCEPT);
        } else {
            if (!isAnchor()) {
                PreferenceUtils.instance().putInt("disturb_click", 1);
            }

            if (mWebSocketPresenter.getRoundId() > 0) {
                // 用户点击接听
                mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.USER_ACCEPT);
            } else if (mWebSocketPresenter.isConnected()) {
                // 尚无通话轮次，发送重连请求
                mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.RECONNECT);
                ToastUtil.Short(R.string.live_one_vs_one_call_connecting);
            }
        }
    }

    private void showMenuUI() {
        // The menu is inflated on first use only; later calls find no stub and reuse the inflated
        // container. Its listeners are re-bound every time.
        ViewStub viewStub = findViewById(R.id.stub_ovo_menu);
        if (viewStub != null) {
            viewStub.inflate();
        }

        View container = findViewById(R.id.container_menu);
        container.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_switch_camera).setOnClickListener(this);
        findViewById(R.id.iv_beauty).setOnClickListener(this);
        findViewById(R.id.iv_speaker).setOnClickListener(this);
        mMuteBtn = findViewById(R.id.iv_mute);
        mMuteBtn.setOnClickListener(this);
        mMuteTextView = findViewById(R.id.tv_mute);
        // The mute views exist only after the menu is inflated, which is why onUpdateMuteBtn is
        // called only from here and from the mute click.
        onUpdateMuteBtn();
        WindowUtils.setNonTransparentNavigationBar(this);
    }

    private void onUpdateMuteBtn() {
        mMuteBtn.setSelected(mAudioOpen);
        mMuteTextView.setText(mAudioOpen ? R.string.live_mphone_on : R.string.live_mphone_off);
    }

    protected void onCloseBtnClicked() {
        // Closing from idle, i.e. neither ringing nor calling, clears the stay flag so the
        // activity finishes instead of resetting.
        if (mStayAfterCallEnd && !mWebSocketPresenter.isRingingOrCalling()) {
            mStayAfterCallEnd = false;
        }
        if (!mWebSocketPresenter.isOnCall()) {
            if (!isAnchor() && mWebSocketPresenter.isAcceptor()) {
                // The counter starts at 1 and is incremented on each close of a ringing callee
                // screen on the user side. The prompt appears when the value read is a multiple of
                // 5 within 1..10000, e.g. read 5, store 6, show it.
                int disturbClick = PreferenceUtils.instance().getInt("disturb_click", 1);
                PreferenceUtils.instance().putInt("disturb_click", disturbClick + 1);
                if (disturbClick > 0 && disturbClick <= 10000 && disturbClick % 5 == 0) {
                    SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            doDisturbRequest("1");
                        }

                        @Override
                        public void onNegativeActionClicked(DialogFragment fragment) {
                            super.onNegativeActionClicked(fragment);
                            doDisturbRequest("0");
                            // Ignoring the prompt sets the counter to 10001, beyond the 10000 cap,
                            // so the prompt never returns until accepting a call resets the
                            // counter to 1.
                            PreferenceUtils.instance().putInt("disturb_click", 10001);
                        }
                    };
                    builder.title(getString(R.string.live_one_vs_one_disturb_title))
                            .message(getString(R.string.live_one_vs_one_disturb_tips))
                            .positiveAction(getString(R.string.live_one_vs_one_disturb_enable))
                            .negativeAction(getString(R.string.live_one_vs_one_disturb_ignore));
                    AppUtils.showDialogFragment(this, builder, "ovo_close_dialog");
                    // While the prompt is shown, background music stops and the close waits; both
                    // buttons call doDisturbRequest, which closes after a successful request.
                    mWebSocketPresenter.closeBgMusic();
                    return;
                }
            }

            // A ringing close gets a cancel toast whose wording depends on the side, then closes.
            if (mWebSocketPresenter.isRing()) {
                if (isAnchor()) {
                    ToastUtil.Short(R.string.live_one_vs_one_cancel_chat);
                } else {
                    ToastUtil.Short(R.string.live_one_vs_one_cancel_dial);
                }
            }
            doClose();
        } else {
            // During an active call the close must be confirmed, with wording for video or audio
            // calls; only the positive button closes.
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    doClose();
                }
            };
            builder.message(getString(mWebSocketPresenter.isVideoCallType() ? R.string.live_one_vs_one_close_tips : R.string.live_one_vs_one_close_audio_tips))
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppUtils.showDialogFragment(this, builder, "ovo_close_dialog");
        }
    }

    private void doDisturbRequest(final String status) {
        // Posts the chosen disturb setting ("1" or "0") with a saving dialog. Only success shows
        // the cancel toast and closes the call, so on failure the screen stays open after the
        // dialog is dismissed.
        NetRequest.getInstance().post(UrlConstants.ONE_VS_ONE_USER_SWITCH_OP, new NetworkCallback() {
            @Override
            public void onPreExecute() {
                showSavingDialog(R.string.request_committing);
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("disturb_on", status);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (isAnchor()) {
                    ToastUtil.Short(R.string.live_one_vs_one_cancel_chat);
                } else {
                    ToastUtil.Short(R.string.live_one_vs_one_cancel_dial);
                }
                doClose();
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }
        });
    }

    private void doFollow(final User user) {
        if (user == null) {
            return;
        }

        String url = UrlConstants.USER_FOLLOW_NEW;
        NetRequest.getInstance().post(url, new NetworkCallback() {
            @Override
            public void onPreExecute() {
                showSavingDialog(R.string.live_following);
                // The follow button is disabled during the request to avoid double posts, and
                // re-enabled in onFinished whatever the outcome. It is hidden only on success.
                mFollowBtn.setClickable(false);
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("f_source", String.valueOf(user.getOrigin()));
                params.put("f_uid", String.valueOf(user.getOriginId()));
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                mFollowBtn.setVisibility(View.GONE);
                ToastUtil.Short(R.string.live_follow_success);
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
                mFollowBtn.setClickable(true);
            }
        }, "follow_anchor");
    }

    private void onSpeakerChanged() {
        // The speaker icon is selected when the speaker is off; the new state reaches the engine
        // through onCameraParamsChanged.
        mSpeakerOpen = !mSpeakerOpen;
        findViewById(R.id.iv_speaker).setSelected(!mSpeakerOpen);
        onCameraParamsChanged();
    }

    private void showGameOptions(View anchorView) {
        View contentView = getLayoutInflater().inflate(R.layout.popup_window_one_vs_one_game_options, null);
        View oneVsOneBtn = contentView.findViewById(R.id.btn_one_vs_one);
        oneVsOneBtn.setOnClickListener(this);
        // The one-to-one game button's selected state mirrors whether that game is enabled; the
        // tips line shows only when it is disabled.
        oneVsOneBtn.setSelected(mWebSocketPresenter.isBtnOneVsOneEnable);
        contentView.findViewById(R.id.tv_one_vs_one_tips)
                .setVisibility(mWebSocketPresenter.isBtnOneVsOneEnable ? View.GONE : View.VISIBLE);
        contentView.findViewById(R.id.btn_true_words).setOnClickListener(this);
        int offset = WindowUtils.dp2Px(8);
        // The popup is shifted 8 dp upward on API levels above 23 and 8 dp downward on older ones.
        int yOffset = Build.VERSION.SDK_INT > 23 ? -offset : offset;
        PopupWindowUtil.getInstance()
                .makePopupWindow(this, WindowUtils.dp2Px(160), WindowUtils.dp2Px(121), contentView,
                        getResources().getColor(R.color.transparent))
                .showLocationWithAnimation(this, anchorView, 0, yOffset, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup order: stop config callbacks, tear down effects, detach both presenters,
        // unregister the phone receiver, release gifts, dismiss popups and clear the notification.
        ConfigInfoUtil.instance().setUpdateConfigCallback(null);
        if (mRenderPresenter != null) {
            mRenderPresenter.deInit();
        }
        if (mMicPresenter != null) {
            mMicPresenter.detachActivity();
        }
        if (mWebSocketPresenter != null) {
            mWebSocketPresenter.detachActivity();
        }
        if (mPhoneStateReceiver != null) {
            // unregisterReceiver throws when the receiver is not registered, so the call and the
            // receiver's own cleanup are guarded.
            try {
                unregisterReceiver(mPhoneStateReceiver);
                mPhoneStateReceiver.onDestroy();
                mPhoneStateReceiver = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (mGiftBox != null) {
            mGiftBox.releaseResource();
        }
        PopupWindowUtil.getInstance().dismiss();
        cancelOneVsOneNotification();
        // Requests garbage collection and clears the image memory cache after the screen's large
        // views are released.
        System.gc();

        AppUtils.getInstance().getImageProvider().clearMemoryCaches();
    }

    @Override
    public void onSurfaceTextureAvailable() {
        LogUtils.d(TAG, "1v1 onSurfaceTextureAvailable " + mCameraOpen);
        // The camera and effects start only when the camera is on or this side is the anchor. An
        // open failure is reported by a posted toast and a stat event, and the video source is
        // still handed to the mic presenter afterwards.
        if (mCamera != null && (mCameraOpen || isAnchor())) {
            mRenderPresenter.init();
            try {
                mCamera.setUpCamera();
            } catch (final Throwable e) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.Long(R.string.live_camera_open_error);
                    }
                });
                StatSDK.onEvent(this, "1v1_camera_open_failed", UserInfoProviderHelper.getUserIdStr(), e.toString(), "", "");
            }
            mMicPresenter.setVideoSource();
        }
        // This stat event is sent whether or not the camera was started, recording camera state,
        // the worker and the render presenter.
        StatSDK.onEvent(this, "1v1_camera_surface_available", UserInfoProviderHelper.getUserIdStr(), String.valueOf(isCameraEnabled()), String.valueOf(worker()), String.valueOf(mRenderPresenter));
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        LogUtils.d(TAG, "1v1 onSurfaceTextureDestroyed");
        // Releases the camera and effects as soon as the surface goes away;
        // onSurfaceTextureAvailable sets them up again.
        if (mCamera != null) {
            mCamera.releaseCamera();
        }
        mRenderPresenter.deInit();

        StatSDK.onEvent(this, "1v1_camera_surface_destroyed", UserInfoProviderHelper.getUserIdStr(), String.valueOf(isCameraEnabled()), String.valueOf(worker()), String.valueOf(mRenderPresenter));
    }

    @Override
    public int onDrawFrame(int textureId, int width, int height) {
        // 不做额外处理，原样返回纹理
        return textureId;
    }

    public void onMicConnected() {
        // Marks the call as connected and applies the stored media switches to the engine before
        // the call UI is revealed.
        mMicConnect = true;
        StatSDK.onEvent(this, "1v1_camera", UserInfoProviderHelper.getUserIdStr(), String.valueOf(isCameraEnabled()), "", "");
        onCameraParamsChanged();
        mCloseBtn.setVisibility(View.VISIBLE);
        mChatRecyclerView.setVisibility(View.VISIBLE);
        mActionLinearLayout.setVisibility(View.VISIBLE);
        mUserInfoLinearLayout.setVisibility(View.VISIBLE);
        mUserIntroLinearLayout.setVisibility(View.VISIBLE);
        mCallInfoLinearLayout.setVisibility(View.VISIBLE);
        mCallLineView.setVisibility(View.VISIBLE);
        mCallDurationTv.setVisibility(View.VISIBLE);
        mCallActionLayout.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);

        // The video areas show only for video calls; audio calls hide both remote and preview
        // containers.
        if (mWebSocketPresenter.isVideoCallType()) {
            mTextureViewContainer.setVisibility(View.VISIBLE);
            mPreviewContainer.setVisibility(View.VISIBLE);
        } else {
            mTextureViewContainer.setVisibility(View.GONE);
            mPreviewContainer.setVisibility(View.GONE);
        }

        cancelOneVsOneNotification();
    }

    public void onPrepareMic(String channel, int anchorId, int userId) {
        // 主播端两个 uid 参数顺序互换
        if (!isAnchor()) {
            mMicPresenter.doMicConnect(channel, anchorId, userId);
        } else {
            mMicPresenter.doMicConnect(channel, userId, anchorId);
        }

        onMicConnected();
    }

    protected void onCameraParamsChanged() {
        RtcEngine engine = rtcEngine();
        // With no engine yet nothing is applied; onMicCameraReady and onMicConnected call again
        // later.
        if (engine == null) {
            return;
        }

        // Only the user side's video is switched by mCameraOpen; the anchor's local video is left
        // as it is. Audio mute and speakerphone apply to both sides.
        if (!isAnchor()) {
            engine.enableLocalVideo(mCameraOpen);//视频推流
            engine.muteLocalVideoStream(!mCameraOpen);//停止/继续发送本地视频流
        }
        engine.muteLocalAudioStream(!mAudioOpen);//停止/继续发送本地音频流
        engine.setEnableSpeakerphone(mSpeakerOpen);
    }

    protected void onCameraSwitchChanged() {
        // Inverts the current camera state and applies it.
        onCameraSwitchChanged(!mCameraOpen);
    }

    public void onCameraSwitchChanged(boolean cameraOpen) {
        mCameraOpen = cameraOpen;
        onCameraParamsChanged();
    }

    public void doClose() {
        // The on-call state is read before a CLOSE is sent, so the branch below reflects the state
        // at the time of the request. CLOSE is sent only while connected and ringing or calling.
        boolean isOnCall = mWebSocketPresenter.isOnCall();
        if (mWebSocketPresenter.isConnected() && mWebSocketPresenter.isRingingOrCalling()) {
            mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.CLOSE);
        }

        // With no active call the screen closes at once. During a call with the socket down, the
        // presenter's local close path runs; during a connected call nothing more happens here.
        if (!isOnCall) {
            close();
        } else if (!mWebSocketPresenter.isConnected()) {
            mWebSocketPresenter.onVideoChatClose();
        }
    }

    private void cancelOneVsOneNotification() {
        // Notification id 20000 is cancelled both on open and on destroy.
        NotificationUtils.cancelNotification(this, 20000);
    }

    public void close() {
        // Either finishes the activity or, when the stay flag is set, returns to the pre-call UI
        // so another call can start.
        if (!mStayAfterCallEnd) {
            finish();
        } else {
            showInitUIBeforeCall();
        }
    }

    protected void showInitUIBeforeCall() {
        // Resets to the state before any call: the chat is cleared, the preview and bottom bar
        // shown, call controls and alerts hidden, and the hand-off flag, anchor wait timer and
        // reject stats reset.
        mWebSocketPresenter.closeGradeDialog(false);

        if (!mChatData.isEmpty()) {
            mChatData.clear();
            mChatAdapter.notifyDataSetChanged();
        }
        mTextureViewContainer.setVisibility(View.VISIBLE);
        mPreviewContainer.setVisibility(View.VISIBLE);
        mChatRecyclerView.setVisibility(View.GONE);
        mCloseBtn.setVisibility(View.VISIBLE);

        mBottomBar.setVisibility(View.VISIBLE);
        mActionLinearLayout.setVisibility(View.GONE);
        mOtherCameraMenuIv.setSelected(false);

        mCallActionLayout.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        mUserIntroLinearLayout.setVisibility(View.GONE);

        setBalanceAlertVisible(false);
        mMicPresenter.resetVideoView();
        resetHandOffForwardly();
        resetWaitingTimeDeltaOfAnchor();
        mWebSocketPresenter.resetStatOvoReject();
    }

    protected void checkBeforeCall(final Runnable onSuccess) {
        final User user = getPeer();
        // With no peer, the check is skipped silently and onSuccess never runs.
        if (user == null) return;
        NetRequest.getInstance().get(UrlConstants.ONE_VS_ONE_CALL_VALID, new qsbk.app.core.net.Callback() {

            @Override
            public void onPreExecute() {
                showSavingDialog();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the local user's id and origin with the peer's, so the server can check
                // this pair; only success runs the callback, and failure resets the pre-call UI.
                params.put("source_id", UserInfoProviderHelper.getUserIdStr());
                params.put("source", UserInfoProviderHelper.getUserOriginStr());
                params.put("query_source_id", user.getOriginIdStr());
                params.put("query_source", user.getOriginStr());
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onFailed(int code, String error) {
                showInitUIBeforeCall();
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here so the custom volume view replaces the system volume
        // panel.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                adjustVolume(1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                adjustVolume(-1);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void adjustVolume(int direction) {
        // The voice-call stream is adjusted during a call and the music stream otherwise. Flags 0
        // suppress the system UI, and the custom view shows the new level out of the stream's
        // maximum.
        int type = AudioManager.STREAM_VOICE_CALL;
        if (!mWebSocketPresenter.isOnCall()) {
            type = AudioManager.STREAM_MUSIC;
        }
        AudioManagerUtils.getInstance().getAudioManager().adjustStreamVolume(type, direction, 0);
        int current = AudioManagerUtils.getInstance().getCurrentVolume(type);
        int max = AudioManagerUtils.getInstance().getMaxVolume(type);
        mVolumeControllerView.setVolume(current, max, direction);
    }

    protected boolean onInterceptBackPressed() {
        // Closes only the topmost overlay, in order: gift box, popup, menu, effects panel. It
        // returns false when none was open, which lets back, the user-info tap and the chat touch
        // fall through to their normal actions.
        if (mGiftBox.isShowing()) {
            mGiftBox.hide();
        } else if (PopupWindowUtil.getInstance().isShowing()) {
            PopupWindowUtil.getInstance().dismiss();
        } else {
            View menuView = findViewById(R.id.container_menu);
            if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
                menuView.setVisibility(View.GONE);
            } else if (mRenderPresenter.isShowing()) {
                mRenderPresenter.closeFeature();
            } else {
                return false;
            }
        }

        // The gift box and menu switch to an opaque navigation bar, so closing any
        // overlay restores the transparent one.
        WindowUtils.setTransparentNavigationBar(getActivity());
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful payment the gift box drops its first-charge offer and reloads. The
        // call price for the current type (video uses price, otherwise audio_price) is checked
        // against the new balance.
        if (requestCode == PayPresenter.REQUEST_PAY) {
            if (resultCode == Activity.RESULT_OK) {
                mGiftBox.hideFirstCharge();
                mGiftBox.initGiftView();

                if (mOneVsOne != null) {
                    long price = mOneVsOne.audio_price;
                    if (mWebSocketPresenter.isVideoCallType()) {
                        price = mOneVsOne.price;
                    }
                    boolean isInsufficientBalance = mPayPresenter.isInsufficientBalance(price);
                    if (!isInsufficientBalance) {
                        setBalanceAlertVisible(false);
                        // Cancelling makes the countdown's end listener skip the close, and the
                        // field is cleared so a later alert starts fresh.
                        if (mBalanceAlertAnimator != null) {
                            mBalanceAlertAnimator.cancel();
                            mBalanceAlertAnimator = null;
                        }
                        if (!mWebSocketPresenter.isOnCall()) {
                            // Not yet on a call: the presenter connects and the method returns,
                            // skipping the close below. On a call: the server is told the top-up
                            // succeeded.
                            mWebSocketPresenter.onConnect();
                            return;
                        } else {
                            // 充值成功，更改状态
                            mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.CHARGE_SUCCESS);
                        }
                    }
                }
            }
            // Any other outcome of the pay screen, including cancel or a top-up that is still too
            // small, closes the screen when no call is active.
            if (!mWebSocketPresenter.isOnCall()) {
                doClose();
            }
        }
    }

    public boolean isAnchorWaitingForCall() {
        // The anchor is waiting exactly while the timer field is non-null.
        return mWaitingTimeDeltaOfAnchor != null;
    }

    public float getAndResetWaitingTimeDeltaOfAnchor() {
        // Returns the elapsed seconds, or 0 when no timer is set, and clears the timer, so a
        // second call returns 0.
        float delta = mWaitingTimeDeltaOfAnchor != null ? mWaitingTimeDeltaOfAnchor.getDeltaSecond() : 0;
        resetWaitingTimeDeltaOfAnchor();
        return delta;
    }

    public void resetWaitingTimeDeltaOfAnchor() {
        mWaitingTimeDeltaOfAnchor = null;
    }

    @Override
    public void finish() {
        // After the framework finish: follow stats are recorded, the media connection is closed,
        // and only the user side disconnects the socket. Stats are then flushed.
        super.finish();

        User anchor = getPeer();
        StatServiceHelper.get().onFollowEvent(anchor, "直播间");

        mMicPresenter.closeMicConnect();
        if (!isAnchor()) {
            mWebSocketPresenter.disconnect();
        }
        StatSDK.forceReport(getApplicationContext());

        // When this was the only activity in the task, the main screen is opened so the app does
        // not simply close.
        if (isTaskRoot()) {
            AppUtils.getInstance().getUserInfoProvider().toMain(this);
        }
    }

    public String getLivePushUrl() {
        return mWebSocketPresenter.getLivePushUrl();
    }

    public boolean isRetweetUserVideo() {
        return mWebSocketPresenter.isRetweetUserVideo();
    }

    public void onMicDisconnected() {
        mMicConnect = false;
        setBalanceAlertVisible(false);
        onInterceptBackPressed();
        mChatData.clear();
        mChatAdapter.notifyDataSetChanged();
        mCloseBtn.setVisibility(View.GONE);
        mChatRecyclerView.setVisibility(View.GONE);
        mUserInfoLinearLayout.setVisibility(View.GONE);
        mUserIntroLinearLayout.setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.GONE);
        mCallInfoLinearLayout.setVisibility(View.GONE);
        mCallActionLayout.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        mMicPresenter.closeMicConnect();
        StatSDK.forceReport(getApplicationContext());
        AppUtils.hideDialogFragment(this, "ovo_close_dialog");
    }

    public static void requestAuthInfo(final Runnable onResult) {
        qsbk.app.core.net.Callback callback = new qsbk.app.core.net.Callback() {
            // Static and independent of any screen: queries verification status for the logged-in
            // user and stores the returned code and manual flag on the cached user.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("source", UserInfoProviderHelper.getUserOriginStr());
                params.put("source_id", UserInfoProviderHelper.getUserIdStr());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                int code = response.getSimpleDataInt("code");
                int manual = response.getSimpleDataInt("manual");
                User user = AppUtils.getInstance().getUserInfoProvider().getUser();
                user.setVerifyCode(code, manual);
                AppUtils.getInstance().getUserInfoProvider().setUser(user);
            }

            @Override
            public void onFinished() {
                // The result runnable runs in onFinished, so callers continue whether or not the
                // request succeeded.
                if (onResult != null) {
                    onResult.run();
                }
            }
        };
        NetRequest.getInstance().get(UrlConstants.AUTH_IS_VERIFIED, callback);
    }

    public String getEntrance() {
        String entrance;
        // Maps the "from" extra to a stats label: "im", "personal", "1v1" and "follow" each have
        // their own, and null or any other value gets the default.
        if (TextUtils.equals("im", mFrom)) {
            entrance = "私聊入口";
        } else if (TextUtils.equals("personal", mFrom)) {
            entrance = "个人主页";
        } else if (TextUtils.equals("1v1", mFrom)) {
            entrance = "交友页";
        } else if (TextUtils.equals("follow", mFrom)) {
            entrance = "我的关注";
        } else {
            entrance = "视频房";
        }

        return entrance;
    }

    protected abstract User getPeer();

    public boolean isHandOffForwardly() {
        return mHandOffForwardly;
    }

    public void resetHandOffForwardly() {
        this.mHandOffForwardly = false;
    }

    /**
     * True only after the hand-off button was pressed in this round; read through
     * isHandOffForwardly and cleared by resetHandOffForwardly.
     */
    private boolean mHandOffForwardly = false;

    protected void reverseViewVisible(View view) {
        reverseViewVisibility(view, false);
    }

    protected void reverseViewGone(View view) {
        reverseViewVisibility(view, true);
    }

    protected void reverseViewVisibility(View view, boolean gone) {
        if (view != null) {
            // A visible view becomes GONE or INVISIBLE according to the flag; any view that is not
            // visible becomes VISIBLE. A null view is ignored.
            int targetVisibility = view.getVisibility() == View.VISIBLE ? (gone ? View.GONE : View.INVISIBLE) : View.VISIBLE;
            view.setVisibility(targetVisibility);
        }
    }
}
