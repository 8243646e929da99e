/*
 * Runs the anchor side of a one-to-one call: the anchor sets a cover, goes online, pushes a live
 * stream and waits for a user to call. Tapping start runs toStart, which checks privilege against
 * the config from loadConfig, uploads a local cover, creates the room with createLiveRoom and then
 * fetches a publish URL in toStartLive before startPush. Push errors go through doRetryPush and
 * doReconnectLive with a backoff capped at five seconds, and mRetryPushRunnable either re-pushes
 * or fetches a new stream. When a call rings, showCallRingUI stops the push and sends an accept
 * over the web socket. stopPush(true) also tells the server to close the stream and drops any
 * pending retry.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.map.ILocationCallback;
import qsbk.app.core.map.ILocationManager;
import qsbk.app.core.map.Location;
import qsbk.app.core.map.LocationCache;
import qsbk.app.core.map.NearbyEngine;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.FormatUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PictureGetHelper;
import qsbk.app.core.utils.TimeDelta;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.core.widget.SwitchButton;
import qsbk.app.core.widget.UserPicSelectDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveDialRequestMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.OneVsOneConfig;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.utils.OvoStatHelper;
import qsbk.app.ye.videotools.live.MediaPublisher;
import qsbk.app.ye.videotools.live.StatisticsInfo;

/**
 * Holds the waiting-and-pushing state for the anchor on top of OneVsOneActivity, and takes web
 * plugins so their activity results can be passed back to them.
 */
@Route(path = ARouterConstants.Path.OneVsOne.NEW)
public class OneVsOneAnchorActivity extends OneVsOneActivity implements WebInterface {
    /**
     * Last plugin that started an activity or took focus; onActivityResult forwards results to it.
     */
    private Plugin mWebPlugin;

    /**
     * Non-null only between startPush and stopPush, so showCallRingUI reads a non-null publisher
     * as "the anchor was pushing while waiting".
     */
    private MediaPublisher mPublisher;

    /**
     * Filled from a cache younger than LOCATION_CACHE_TIME_OUT, then refreshed by startLocation;
     * createLiveRoom sends its city and coordinates.
     */
    private Location mLocation;
    private ILocationManager mLocationManager;
    /**
     * Counts failed location callbacks in a row; startLocation resets it to 0 on the second
     * failure.
     */
    private int mFetchLocationFailedCount = 0;

    private TextView mTodayProfitTextView;
    private LiveActivityPresenter mLiveActivityPresenter;

    private TextView mStartTipsTextView;
    /**
     * Either a remote URL (already uploaded) or a local file path picked by the user;
     * onUpdateCover decides which.
     */
    private String mAvatarUrl;
    private PictureGetHelper mPicGetHelper;
    private SimpleDraweeView mCoverSdv;
    private View mStartBtn;

    /**
     * Publish URL from the new-stream request; cleared by mRetryPushRunnable to force a fresh
     * fetch.
     */
    private String mLivePushUrl;
    /**
     * Three states: 0 means no push timed yet, a positive value is the start time of the first
     * push, and -1 means the first load time has already been reported.
     */
    private long mBeginLoadTime;
    /**
     * False while mAvatarUrl is a local path, which makes toStart upload the cover before going
     * on.
     */
    private boolean mAvatarUploaded = false;
    private View mCoverLayout;
    /**
     * Null until loadConfig succeeds; checkPrivilege and the settings screen depend on it being
     * loaded.
     */
    private OneVsOneConfig mOneVsOneConfig;
    /**
     * Current retry delay in seconds; reset to 0 on a successful connect.
     */
    private int mLiveRetryCountOnError;
    private int mEIOCount;//该错误次数，不会清0
    private int mETimeOutCount;
    private boolean mHasConnected;
    /**
     * Picks the "b" bitrate profile in setBitrateConfig when true; a poor-network info event
     * switches it back to false.
     */
    private boolean mHQ = false;
    private TextView mDialStatusTv;
    private View mAnchorDataLayout;
    private View mIncomeContainer;
    private TextView mCallIncomeTextView;
    private TextView mGiftIncomeTextView;

    private final Object PUBLISH_LOCK = new Object();

    /**
     * 2 * 60 * 1000 = 120000 ms, so a cached location older than two minutes is not used.
     */
    private static final long LOCATION_CACHE_TIME_OUT = 2 * 60 * 1000; //定位缓存的有效时长

    private static final int LIVE_RETRY_MAX_LEVEL = 5;//重试间隔上限（秒）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper gets the saved state, so a picture flow in progress can survive the activity
        // being recreated.
        mPicGetHelper = new PictureGetHelper(this, savedInstanceState);
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.live_one_vs_one_anchor_activity;
    }

    @Override
    protected void bindViewManually() {
        super.bindViewManually();

        mDialStatusTv = findViewById(R.id.tv_dial_status);
        mAnchorDataLayout = findViewById(R.id.container_anchor_data);

        mTodayProfitTextView = findViewById(R.id.tv_today_profit);
        mCoverLayout = findViewById(R.id.container_cover);
        mCoverSdv = findViewById(R.id.iv_cover);
        mStartTipsTextView = findViewById(R.id.tv_start_tips);

        mIncomeContainer = findViewById(R.id.ll_income);
        mCallIncomeTextView = findViewById(R.id.tv_call_income);
        mGiftIncomeTextView = findViewById(R.id.tv_gift_income);
        mStartBtn = findViewById(R.id.btn_start);

        TextView balanceAlertContentTV = findViewById(R.id.tv_balance_alert_content);
        balanceAlertContentTV.setText("对方余额不足，约会即将结束");
    }

    @Override
    protected void bindClickManually() {
        super.bindClickManually();

        findViewById(R.id.ll_cover).setOnClickListener(this);
        findViewById(R.id.btn_beauty).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        super.initView();

        mLiveActivityPresenter = new LiveActivityPresenter(this);

        // The anchor screen never shows the button for turning off its own camera.
        mCloseCameraBtn.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        super.initData();

        // Without a logged-in user there is nothing to publish, so the screen closes at once.
        if (mUser == null) {
            finish();
        } else {
            // The user's avatar becomes the first cover; a loaded config cover replaces it later.
            onUpdateCover(mUser.getAvatar());

            mLocation = LocationCache.getInstance().getLocation(LOCATION_CACHE_TIME_OUT);
            startLocation();
        }
    }

    @Override
    protected void initData(Intent intent) {
        super.initData(intent);

        // An anchor already online reconnects the room socket, so a user can reach them right
        // away.
        boolean online = OneVsOneHelper.isOnlineAnchor();
        if (online) {
            mMicPresenter.resetVideoView();
            initWebSocket();
        }

        if (mOneVsOne != null) {//抢单成功的主播
            showStartCallUserUI();
        } else {
            showInitUIBeforeCall();
        }
    }

    /**
     * Loads the call config. On success it updates the cover, tips, today's income, activity
     * banners and the shared video-call price.
     */
    private void loadConfig() {
        NetRequest.getInstance().get(UrlConstants.ONE_VS_ONE_CONFIG, new qsbk.app.core.net.Callback() {
            @Override
            public void onPreExecute() {
                // The blocking dialog shows only on the first load; later refreshes run quietly.
                if (mOneVsOneConfig == null) {
                    showSavingDialog();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The config sits under the "data1v1" key of the response; when it is missing, the
                // UI keeps its current values.
                mOneVsOneConfig = response.getResponse("data1v1", new TypeToken<OneVsOneConfig>() {
                });

                if (mOneVsOneConfig != null) {
                    onUpdateCover(mOneVsOneConfig.cover);

                    mStartTipsTextView.setText(mOneVsOneConfig.tips);
                    // The format with a space on both sides of the number is what lets
                    // setTextNumberHighlight find it.
                    String tip = "今日赚取 " + FormatUtils.formatDecimal(mOneVsOneConfig.income) + " 魅力";
                    setTextNumberHighlight(mTodayProfitTextView, tip);
                    mLiveActivityPresenter.showActivity(mOneVsOneConfig.activities);

                    // Stores the price so showCallRingUI can show it later through OneVsOneHelper.
                    OneVsOneHelper.updateVideoChatPrice(mOneVsOneConfig.my_price);
                }
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }
        }, "ovo_config", true);
    }

    /**
     * Colors the text between the first and last space. For "今日赚取 12.5 魅力" the spaces are at 4 and
     * 9, so chars 4 to 8 (the leading space and "12.5") are colored. Callers pass strings with two
     * spaces around the number.
     */
    private void setTextNumberHighlight(View view, String tip) {
        int startIndex = tip.indexOf(" ");
        int endIndex = tip.lastIndexOf(" ");

        SpannableStringBuilder style = new SpannableStringBuilder(tip);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#00D7E7")), startIndex, endIndex,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) view).setText(style);
    }

    /**
     * Opens the privilege page with the text and redirect path from the config; nothing happens if
     * the config has no privilege text. Only called after checkPrivilege has made sure the config
     * is loaded.
     */
    private void showWithoutGrandDialog() {
        if (mOneVsOneConfig.permission_req != null && mOneVsOneConfig.permission_req.txt != null) {
            ARouter.getInstance().build("/ovo/privilege")
                    .withString("content", mOneVsOneConfig.permission_req.txt)
                    .withString("path", mOneVsOneConfig.permission_req.rdt_url)
                    .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                    .navigation(this);
        }
    }

    /**
     * Asks for one location fix through the shared manager and takes it lazily on the first call.
     * The same callback may be registered again on failure, so it removes itself once it is done.
     */
    protected void startLocation() {
        if (mLocationManager == null) {
            mLocationManager = NearbyEngine.instance().getLastLocationManager();
        }


        mLocationManager.getLocation(new ILocationCallback() {
            @Override
            public void onLocation(int type, double lat, double lon, String address, String district, String city) {
                LogUtils.d("location type:" + type);
                LogUtils.d("location latitude:" + lat);
                LogUtils.d("location longtitude:" + lon);
                LogUtils.d("location district:" + district);
                LogUtils.d("location city:" + city);

                // Only these listed type codes are taken as a usable fix; any other code counts as
                // a failure.
                if (type == 61 || type == 65 || type == 66 || type == 68 || type == 161 || type == 0) {
                    if (mLocation == null) {
                        mLocation = new Location();
                    }

                    mLocation.longitude = lon;
                    mLocation.latitude = lat;
                    // The address string from the callback goes into province as it stands.
                    mLocation.province = address;
                    mLocation.city = city;
                    mLocation.code = type;
                    mLocation.district = district;

                    // Unregisters right after a good fix so later updates do not overwrite
                    // mLocation.
                    mLocationManager.remove(this);

                    LocationCache.getInstance().setLocation(mLocation);
                    // Every accepted fix goes into the in-memory cache, but only types 161 and 0
                    // are also saved as the last local location.
                    if (type == 161 || type == 0)
                        NearbyEngine.saveLastLocationToLocal(mLocation);
                } else {
                    // After two failed attempts, the callback is removed, the counter resets and the
                    // last saved location is used if one exists. Otherwise the request is sent again.
                    mFetchLocationFailedCount++;

                    if (mFetchLocationFailedCount >= 2) {//尝试以上次保存的位置作为本次位置
                        mFetchLocationFailedCount = 0;
                        mLocationManager.remove(this);

                        Location location = NearbyEngine.getLastSavedLocation(true);
                        if (location != null) {
                            mLocation = location;
                        }
                    } else {
                        // Registers this same callback again; a return code of 6 instead schedules
                        // a full startLocation 2000 ms later.
                        int retCode = mLocationManager.getLocation(this);
                        LogUtils.d("ret:" + retCode);

                        if (retCode == 6) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startLocation();
                                }
                            }, 2000L);
                        }
                    }
                }
            }
        });
    }

    /**
     * Connects to the room whose id OneVsOneHelper holds and marks this side as anchor. The peer
     * is the author of a grabbed order when there is one; otherwise it is the presenter's current
     * user.
     */
    protected void initWebSocket() {
        LiveRoom room = new LiveRoom(OneVsOneHelper.getRoomId());
        mWebSocketPresenter.initWebSocket(room, true);
        mWebSocketPresenter.attachActivity(this);
        mWebSocketPresenter.setAnchor(mUser);
        // getPeer reads the presenter's user, so without an order author this keeps the user
        // already set on the presenter.
        mWebSocketPresenter.setUser(mOneVsOne != null && mOneVsOne.author != null ? mOneVsOne.author : getPeer());
        if (mOneVsOne != null) {
            // For a grabbed order this side is not the acceptor; that flag later picks the ring
            // text.
            mWebSocketPresenter.setAcceptor(false);
        }
    }

    /**
     * Hides the waiting and cover views and shows the caller's intro. If a push was running, the
     * anchor was waiting, so it stops the stream on the server and accepts at once. Otherwise it
     * shows the invite buttons with the price.
     */
    @Override
    public void showCallRingUI() {
        super.showCallRingUI();

        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mPreviewContainer.setVisibility(View.GONE);
        mTodayProfitTextView.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);
        mChatRecyclerView.setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.GONE);
        mDialStatusTv.setVisibility(View.GONE);
        mAnchorDataLayout.setVisibility(View.GONE);

        mUserIntroLinearLayout.setVisibility(View.VISIBLE);
        mCallInfoLinearLayout.setVisibility(View.GONE);
        mCallLineView.setVisibility(View.GONE);

        onUpdateTipsContent();

        if (mPublisher != null) {
            mAnchorInfoTextView.setVisibility(View.GONE);
            mCallActionLayout.setVisibility(View.GONE);

            // The push must stop before the accept is sent, so the waiting stream is closed on the
            // server before the call takes over.
            stopPush(true);
            mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.ACCEPT);
        } else {
            mAnchorInfoTextView.setVisibility(View.VISIBLE);
            // The acceptor sees the accept-invite tips; the other side is told it is waiting for
            // the peer to accept.
            mAnchorInfoTextView.setText(mWebSocketPresenter.isAcceptor() ?
                    getString(R.string.live_one_vs_one_invite_accept_tips) : "等待对方接受邀请");
            mAnchorInfoTextView.setTypeface(Typeface.DEFAULT);
            mAnchorInfoTextView.setTextSize(14);

            mAnchorIntroTextView.setVisibility(View.VISIBLE);
            // The price comes from OneVsOneHelper, which loadConfig and the price picker keep up
            // to date.
            mAnchorIntroTextView.setText(String.format("%s钻石/分钟",
                    OneVsOneHelper.getVideoChatPrice()));
            mAnchorIntroTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mAnchorIntroTextView.setTextSize(16);

            mCallActionLayout.setVisibility(View.VISIBLE);
            mHandOffBtn.setVisibility(View.VISIBLE);
            mAcceptBtn.setVisibility(View.VISIBLE);

            // Loads details of mUser for the intro area.
            loadUserInfo(mUser);
        }
    }

    /**
     * The anchor who grabbed an order only waits for the user, so the accept button from
     * showCallRingUI is hidden again.
     */
    private void showStartCallUserUI() {
        showCallRingUI();
        mAcceptBtn.setVisibility(View.GONE);
    }

    @Override
    public void onMicConnected() {
        // Fills the user info only if it is not showing yet, and before super runs its own connect
        // handling.
        if (mUserInfoLinearLayout.getVisibility() != View.VISIBLE) {
            initUserInfo();
        }

        super.onMicConnected();
        LogUtils.d("OneVsOneActivity", "onMicConnected()");

        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mTodayProfitTextView.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);

        mIncomeContainer.setVisibility(View.VISIBLE);
        hideStartLiveTipsView();
    }

    /**
     * After a call ends, leaves the waiting, cover, profit and income views hidden; the layout for
     * the next step comes from elsewhere.
     */
    @Override
    public void onMicDisconnected() {
        super.onMicDisconnected();

        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mDialStatusTv.setVisibility(View.GONE);
        mAnchorDataLayout.setVisibility(View.GONE);

        mTodayProfitTextView.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);

        mIncomeContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_setting) {
            showSettingUI();
        } else if (id == R.id.ll_cover) {
            toSelectPic();
        } else if (id == R.id.btn_start) {
            OvoStatHelper.statOvoAnchorWaitingPageVisit();

            // Waiting time is measured from this tap; statAnchorWaitingHandUp reads and resets it.
            mWaitingTimeDeltaOfAnchor = new TimeDelta();
            toStart();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Returns false and starts a load when the config is missing, so the first tap before the
     * config arrives does nothing and the user must tap again. With a config it returns the
     * privilege flag and shows the privilege page when it is false.
     */
    private boolean checkPrivilege() {
        if (mOneVsOneConfig == null) {
            loadConfig();
            return false;
        }

        boolean isGranted = OneVsOneHelper.hasPrivilege();
        if (!isGranted) {
            showWithoutGrandDialog();
        }
        return isGranted;
    }

    private void showSettingUI() {
        if (!checkPrivilege())
            return;

        // The stub is inflated only once; after inflation it leaves the view tree, so later
        // lookups return null and the existing panel is reused.
        ViewStub viewStub = findViewById(R.id.stub_setting);
        if (viewStub != null) {
            viewStub.inflate();
        }

        View view = findViewById(R.id.container_setting);
        view.setVisibility(View.VISIBLE);

        TextView priceTv = findViewById(R.id.tv_call_price);
        // Shows the stored price with a diamonds-per-minute label; the picker's success path
        // updates both the field and this text.
        priceTv.setText(String.format("%s钻/分钟", mOneVsOneConfig.my_price));
        priceTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallPricePickerView();
            }
        });

        TextView tipsTv = findViewById(R.id.tv_call_price_tips);
        tipsTv.setText(mOneVsOneConfig.price_intro);

        final SwitchButton btn = findViewById(R.id.btn_status);
        // The switch starts from callOnHold. Turning it on creates the room but passes the switch,
        // so createLiveRoom does not go on to start pushing.
        btn.init(mOneVsOneConfig.callOnHold);
        btn.setTriggerListener(new SwitchButton.OnTriggerListener() {
            @Override
            public void on() {
                createLiveRoom(btn);
            }

            @Override
            public void off() {
                // Going offline clears the room id, the hold flag and the web socket; on failure
                // the switch is flipped back to match the server.
                NetRequest.getInstance().post(UrlConstants.ONE_VS_ONE_OFFLINE, new qsbk.app.core.net.Callback() {
                    @Override
                    public void onPreExecute() {
                        showSavingDialog();
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        OneVsOneHelper.updateRoomId(0);
                        mOneVsOneConfig.callOnHold = false;

                        disconnectWebSocket();
                    }

                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("source", UserInfoProviderHelper.getUserOriginStr());
                        params.put("source_id", UserInfoProviderHelper.getUserIdStr());
                        return params;
                    }

                    @Override
                    public void onFinished() {
                        hideSavingDialog();
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        btn.trigger(!btn.isOn());
                    }
                });
            }
        });

        tipsTv = findViewById(R.id.tv_status_tips);
        tipsTv.setText(mOneVsOneConfig.callOnHoldIntro);

        // Free-card calls use the price-modify endpoint with type "-1" and val "1" or "0"; the
        // flag changes locally only after the server accepts, and a failure reverts the switch.
        final SwitchButton freeCardBtn = findViewById(R.id.btn_free_card);
        freeCardBtn.init(mOneVsOneConfig.allow_free_card);
        freeCardBtn.setTriggerListener(new SwitchButton.OnTriggerListener() {
            @Override
            public void on() {
                submitModifyFreeCardStatus(true);
            }

            @Override
            public void off() {
                submitModifyFreeCardStatus(false);
            }

            private void submitModifyFreeCardStatus(final boolean isAllow) {
                NetRequest.getInstance().post(UrlConstants.ONE_VS_ONE_MODIFY_PRICE, new qsbk.app.core.net.Callback() {
                    @Override
                    public void onPreExecute() {
                        showSavingDialog();
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        mOneVsOneConfig.allow_free_card = isAllow;
                    }

                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("type", "-1");
                        params.put("val", isAllow ? "1" : "0");
                        return params;
                    }

                    @Override
                    public void onFinished() {
                        hideSavingDialog();
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        freeCardBtn.trigger(!freeCardBtn.isOn());
                    }
                });
            }
        });

        tipsTv = findViewById(R.id.tv_free_card_tips);
        tipsTv.setText(mOneVsOneConfig.free_card_intro);

        WindowUtils.setNonTransparentNavigationBar(this);
    }

    /**
     * Asks the server to bring the anchor online. A null switch means it was called from toStart,
     * so success continues into toStart; a non-null switch means it came from settings, and only
     * that switch is reverted on failure.
     */
    private void createLiveRoom(final SwitchButton btn) {
        NetRequest.getInstance().post(UrlConstants.ONE_VS_ONE_ONLINE, new qsbk.app.core.net.Callback() {
            @Override
            public void onPreExecute() {
                showSavingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                LiveRoom liveRoom = response.getResponse(new TypeToken<LiveRoom>() {
                });

                // The room id is stored only when positive; the web socket is still set up with
                // whatever id the helper holds.
                if (liveRoom != null && liveRoom.roomID > 0) {
                    OneVsOneHelper.updateRoomId(liveRoom.roomID);
                }
                initWebSocket();
                if (btn == null) {
                    toStart();
                }

                if (mOneVsOneConfig != null)
                    mOneVsOneConfig.callOnHold = true;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("source", UserInfoProviderHelper.getUserOriginStr());
                params.put("source_id", UserInfoProviderHelper.getUserIdStr());

                // Location is sent only when a city is known, and then always with its latitude
                // and longitude.
                if (mLocation != null && !TextUtils.isEmpty(mLocation.city)) {
                    params.put("location", mLocation.city);
                    params.put("lat", String.valueOf(mLocation.latitude));
                    params.put("lon", String.valueOf(mLocation.longitude));
                }
                // The chat type follows the presenter's current call type.
                params.put("chat_type", mWebSocketPresenter.isVideoCallType() ? "video" : "audio");
                return params;
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (btn != null) {
                    btn.trigger(!btn.isOn());
                }
            }
        });
    }

    /**
     * Shows a wheel of server price options; picking one posts type "0" with the chosen text as
     * val.
     */
    private void showCallPricePickerView() {
        final List<String> options = mOneVsOneConfig.price_range;

        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                final String option = options.get(options1);

                NetRequest.getInstance().post(UrlConstants.ONE_VS_ONE_MODIFY_PRICE, new qsbk.app.core.net.Callback() {
                    @Override
                    public void onPreExecute() {
                        showSavingDialog();
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Parsed only after the server accepts, so every price_range entry is
                        // expected to be an integer string.
                        mOneVsOneConfig.my_price = Integer.parseInt(option);

                        TextView priceTv = findViewById(R.id.tv_call_price);
                        priceTv.setText(String.format("%s钻/分钟", option));
                    }

                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("type", "0");
                        params.put("val", option);
                        return params;
                    }

                    @Override
                    public void onFinished() {
                        hideSavingDialog();
                    }
                });

            }
        })
                .setTextXOffset(6, 6, 6)
                .setTextColorCenter(Color.parseColor("#292929")) //设置选中项文字颜色
                .setTextColorOut(Color.parseColor("#9D9D9D"))
                .setSubmitText(getString(R.string.setting_confirm))
                .setSubmitColor(Color.parseColor("#007AFF"))
                .setCancelText(getString(R.string.setting_cancel))
                .setCancelColor(Color.parseColor("#007AFF"))
                .setSubCalSize(15)
                .setOutSideCancelable(true)
                .setDividerColor(Color.parseColor("#ABA9A2"))
                .setDividerType(WheelView.DividerType.FILL)
                .setLabels("钻/分钟", "", "")
                .isCenterLabel(false)
                .setContentTextSize(23)
                .build();
        pickerView.setPicker(options);
        pickerView.show();
    }

    /**
     * Cover picking also needs the privilege check and a loaded config.
     */
    protected void toSelectPic() {
        if (!checkPrivilege())
            return;

        UserPicSelectDialog dialog = new UserPicSelectDialog(this, mPicGetHelper);
        dialog.show();
    }

    /**
     * Re-entered after each async step: check privilege, require a cover, upload a local cover,
     * bring the anchor online if needed, then fetch a stream. Each pass re-checks the earlier
     * steps, so a step that fails stops the chain.
     */
    private void toStart() {
        if (!checkPrivilege())
            return;

        // The second test in the next branch is therefore always true; only the upload flag
        // decides there.
        if (TextUtils.isEmpty(mAvatarUrl)) {
            ToastUtil.Short(R.string.live_push_choose_cover);
            return;
        }

        if (!TextUtils.isEmpty(mAvatarUrl) && !mAvatarUploaded) {
            mPicGetHelper.submitPicture(UrlConstants.ONE_VS_ONE_UPLOAD_COVER, 0,
                    mAvatarUrl, getString(R.string.live_cover_uploading), new PictureGetHelper.UploadCallBack() {
                        @Override
                        public void onSuccess(String avatarUrl) {
                            mAvatarUploaded = true;
                            // Runs the checks again now that the cover is uploaded, which moves on
                            // to the online or stream step.
                            toStart();
                        }
                    });
        } else if (!OneVsOneHelper.isOnlineAnchor()) {
            createLiveRoom(null);
        } else {
            toStartLive();
        }
    }

    /**
     * 已开播并登录 web socket 服务成功的主播，直接开始推流，等待用户接听
     */
    private void toStartLive() {
        // Disabled during the request so repeated taps cannot ask for two streams; onFinished
        // enables it again.
        mStartBtn.setEnabled(false);

        NetRequest.getInstance().get(UrlConstants.ONE_VS_ONE_NEW_STREAM, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                mLivePushUrl = response.optString("publish_url");
                // Without a publish URL nothing is pushed and the waiting UI is not shown, but the
                // stats below still update.
                if (!TextUtils.isEmpty(mLivePushUrl)) {
                    startPush();

                    showWaitingAcceptCallUI();
                }

                // Falls back to the current income when the response has no profit; view and date
                // counts default to 0.
                mOneVsOneConfig.income = response.optDouble("profit", mOneVsOneConfig.income);
                String tip = "今日赚取 " + FormatUtils.formatDecimal(mOneVsOneConfig.income) + " 魅力";
                setTextNumberHighlight(findViewById(R.id.tv_today_earn), tip);

                tip = String.format("看过我 %s 人", response.optInt("view"));
                setTextNumberHighlight(findViewById(R.id.tv_view_count), tip);

                tip = String.format("成功约会 %s 次", response.optInt("date"));
                setTextNumberHighlight(findViewById(R.id.tv_call_count), tip);
            }

            @Override
            public void onFinished() {
                mStartBtn.setEnabled(true);
            }
        });
    }

    /**
     * Builds a new publisher for mLivePushUrl and connects it; pushing starts in the connect
     * callback. The old publisher is stopped locally first, so only one exists at a time.
     */
    private void startPush() {
        LogUtils.d("OneVsOneActivity", "live start push");

        stopPush(false);

        // Timing starts only from 0, so after the -1 set on the first connect, retries are not
        // timed again.
        if (mBeginLoadTime == 0) {
            mBeginLoadTime = System.currentTimeMillis();
        }

        mPublisher = MediaPublisher.create();
        mPublisher.setOnConnectListener(new MediaPublisher.OnConnectedListener() {
            @Override
            public void onConnected(MediaPublisher publisher) {
                LogUtils.d("OneVsOneActivity", "live push connected success");
                // A good connect resets the backoff, so the next failure waits 1 second again.
                mHasConnected = true;
                mLiveRetryCountOnError = 0;

                hideConnecting();
                // Pushing starts muted.
                mPublisher.mute(true);

                try {
                    mPublisher.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The renderer feeds frames into the publisher only after start was tried; start
                // failures are only logged.
                mRenderer.setSink(mPublisher);

                // Reports the first load time once; setting -1 fails both this test and the 0 test
                // in startPush from then on.
                if (mBeginLoadTime > 0 && mUser != null) {
                    long loadTime = System.currentTimeMillis() - mBeginLoadTime;
                    LogUtils.d("OneVsOneActivity", "First Ready to push live begin at: " + mBeginLoadTime + "; loadTime: " + loadTime);

                    statEventDuration("live_push_load_time", mLivePushUrl, loadTime,
                            Long.toString(mUser.getOriginId()), "", "");
                    mBeginLoadTime = -1;
                }
            }
        });

        mPublisher.setOnInfoListener(new MediaPublisher.OnInfoListener() {
            @Override
            public void onInfo(MediaPublisher publisher, int what, int extra) {
                LogUtils.d("OneVsOneActivity", "live push info " + what + "," + extra);

                switch (what) {
                    case 1:
                        // Info code 1 only shows a quality toast on loggable builds: extra 0 uses
                        // the high label, 3 the low label, and anything else the common label.
                        if (LogUtils.LOGGABLE) {
                            String qualityStr = null;
                            if (extra == 0) {
                                qualityStr = getString(R.string.live_push_quality_high);
                            } else if (extra == 3) {
                                qualityStr = getString(R.string.live_push_quality_low);
                            } else {
                                qualityStr = getString(R.string.live_push_quality_common);
                            }

                            ToastUtil.Short(getString(R.string.live_push_quality, qualityStr));
                        }
                        break;
                    case 2:
                        // Info code 2 drops from the high profile to the normal one and restarts
                        // the push; without the high profile it only shows a toast.
                        if (mHQ) {
                            mHQ = false;

                            doRetryPush();
                            ToastUtil.Short(R.string.live_network_not_well_switch);
                        } else {
                            ToastUtil.Short(R.string.live_network_not_well);
                        }
                        break;
                }
                statEvent("live_push_info", Integer.toString(what), Long.toString(mUser.getOriginId()), Integer.toString(extra), "");
            }
        });

        mPublisher.setOnErrorListener(new MediaPublisher.OnErrorListener() {
            @Override
            public void onError(MediaPublisher publisher, int what, int extra) {
                LogUtils.e("OneVsOneActivity", "live push error " + what + ", " + extra);

                // Any error shows the connecting state; onConnected hides it again.
                showConnecting();

                switch (what) {
                    case 0:
                        doRetryPush();
                        break;
                    case 1:
                        // Error code 1 resets the backoff, so its retry waits 1 second; codes 0, 2
                        // and 3 keep growing the delay, and other codes are not retried.
                        mLiveRetryCountOnError = 0;

                        doRetryPush();
                        break;
                    case 2:
                    case 3:
                        doRetryPush();
                        break;
                }

                // Errors with extra 5 and 110 are counted separately across retries.
                if (extra == 5) {
                    mEIOCount++;
                } else if (extra == 110) {
                    mETimeOutCount++;
                }

                if (what >= 0 && what <= 3) {
                    // For codes 0 to 3, the bad-network toast shows only when a count is even and
                    // above 1, for example the 2nd and 4th such error; other codes always show the
                    // raw code toast.
                    if ((mEIOCount > 1 && mEIOCount % 2 == 0) || (mETimeOutCount > 1 && mETimeOutCount % 2 == 0)) {
                        ToastUtil.Short(R.string.live_push_bad_network);
                    }
                } else {
                    ToastUtil.Short(getString(R.string.live_push_error, what, extra));
                }
                statEvent("live_push_error", Integer.toString(what), Long.toString(mUser.getOriginId()), Integer.toString(extra), "");
            }
        });

        // The URL and dimensions must be set before prepare; a prepare failure is only logged, and
        // no retry is scheduled here.
        mPublisher.setURL(mLivePushUrl);
        setBitrateConfig();
        try {
            mPublisher.prepare(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The waiting layout: the cover and bottom bar are hidden, the dial status and anchor stats
     * are shown, and the visible dial status is what the close and back handlers check.
     */
    private void showWaitingAcceptCallUI() {
        mUserInfoLinearLayout.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        mTodayProfitTextView.setVisibility(View.GONE);

        mChatRecyclerView.setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.VISIBLE);
        mDialStatusTv.setVisibility(View.VISIBLE);
        mAnchorDataLayout.setVisibility(View.VISIBLE);

        showStartLiveTipsView();
    }

    /**
     * Returns to the pre-call layout, reloads the config and always sends the close-stream
     * request, even when no publisher exists.
     */
    @Override
    protected void showInitUIBeforeCall() {
        super.showInitUIBeforeCall();

        mUserInfoLinearLayout.setVisibility(View.GONE);
        mDialStatusTv.setVisibility(View.GONE);
        mAnchorDataLayout.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mPreviewContainer.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.VISIBLE);
        mTodayProfitTextView.setVisibility(View.VISIBLE);
        mIncomeContainer.setVisibility(View.GONE);

        hideStartLiveTipsView();

        loadConfig();
        stopPush(true);
    }

    /**
     * Empty values are ignored, so the config cover cannot clear a cover already set. A valid URL
     * counts as uploaded and loads directly; anything else is treated as a local file path and
     * shown through a file URI.
     */
    private void onUpdateCover(String avatarUrl) {
        if (!TextUtils.isEmpty(avatarUrl)) {
            mAvatarUrl = avatarUrl;
            mAvatarUploaded = UrlConstants.isValidUrl(avatarUrl);

            if (mAvatarUploaded) {
                mCoverSdv.setImageURI(avatarUrl);
            } else {
                Uri uri = UriUtil.getUriForFile(new File(avatarUrl));
                mCoverSdv.setImageURI(uri);
            }
        }
    }

    /**
     * Shows the call and gift income counts after the base class updates the time.
     */
    @Override
    public void onUpdateCallData(long time, long callIncome, long giftIncome) {
        super.onUpdateCallData(time, callIncome, giftIncome);

        mCallIncomeTextView.setText("通话 " + callIncome);
        mGiftIncomeTextView.setText("礼物 " + giftIncome);
    }


    /**
     * Retries with a fresh stream when the URL is empty or starts with this fixed rtmp prefix;
     * otherwise it reconnects to the same URL.
     */
    private Runnable mRetryPushRunnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(mLivePushUrl) || mLivePushUrl.startsWith("rtmp://pili-publish.example")) {
                mLivePushUrl = null;
                toStartLive();
            } else {
                startPush();
            }
        }
    };

    /**
     * Stops only locally, so the server stream stays open while waiting for the delayed retry.
     */
    private void doRetryPush() {
        LogUtils.d("OneVsOneActivity", "live retry push...");

        stopPush(false);
        mHasConnected = false;
        doReconnectLive(mRetryPushRunnable);
    }

    /**
     * The delay grows as n*2+1 seconds and is capped at LIVE_RETRY_MAX_LEVEL: 0 to 1, 1 to 3, 3 to
     * 7 and then capped to 5, so the waits are 1 s, 3 s, 5 s, 5 s and so on.
     */
    protected void doReconnectLive(Runnable doTheJob) {
        if (mLiveRetryCountOnError < LIVE_RETRY_MAX_LEVEL)
            mLiveRetryCountOnError = mLiveRetryCountOnError * 2 + 1;
        if (mLiveRetryCountOnError > LIVE_RETRY_MAX_LEVEL) {
            mLiveRetryCountOnError = LIVE_RETRY_MAX_LEVEL;
        }

        postDelayed(doTheJob, mLiveRetryCountOnError * 1000);
    }

    /**
     * Chooses profile "a" or "b" and reads its size, using the current size as the default, then
     * applies it to the publisher and renderer.
     */
    private void setBitrateConfig() {
        String sizeKey = "a";
        if (mHQ) {
            sizeKey = "b";
        }
        mVideoOutputWidth = ConfigInfoUtil.instance().getBitrateWidth(sizeKey, mVideoOutputWidth);
        mVideoOutputHeight = ConfigInfoUtil.instance().getBitrateHeight(sizeKey, mVideoOutputHeight);

        mPublisher.setDimension(mVideoOutputWidth, mVideoOutputHeight);
        if (mRenderer != null) {
            mRenderer.resetOutSize(mVideoOutputWidth, mVideoOutputHeight);
        }
        int[] bitrateLevel = ConfigInfoUtil.instance().getBitrateLevel(sizeKey);
        // Bitrate levels are applied only when the config gives at least two of them.
        if (bitrateLevel != null && bitrateLevel.length > 1) {
            mPublisher.setBitrateLevels(bitrateLevel);
        }
    }

    /**
     * With stopServer false, only the local publisher is torn down, as retries need. With true, it
     * also logs send stats, cancels a pending retry and asks the server to close the stream.
     */
    public void stopPush(boolean stopServer) {
        if (mPublisher != null) {
            if (stopServer) {
                StatisticsInfo info = new StatisticsInfo();
                mPublisher.getBitrateInfo(info);
                LogUtils.d("OneVsOneActivity", "audio send data size:" + info.mAudioSendDataSize + " video send data size:" + info.mVideoSendDataSize);

                statEvent("ovo_push_stream", "stop", Long.toString(mUser.getOriginId()),
                        "audio send:" + info.mAudioSendDataSize + " video send:" + info.mVideoSendDataSize, "delay:" + info.mDelayMS);
            }

            // The renderer sink is cleared before stop so no frames go to a stopped publisher.
            mRenderer.setSink(null);
            mPublisher.stop();
            mPublisher = null;
        }

        // The close request is sent even when no local publisher exists, and a pending push retry
        // is dropped with the stream.
        if (stopServer) {
            removeDelayed(mRetryPushRunnable);
            NetRequest.getInstance().post(UrlConstants.ONE_VS_ONE_CLOSE_STREAM, new NetworkCallback(), "delete_live", true);
        }
    }

    /**
     * The peer is whoever the web socket presenter currently holds.
     */
    @Override
    protected User getPeer() {
        return mWebSocketPresenter.getUser();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Needs both camera and microphone; without them it asks for both again on every resume.
        if (PermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA)
                && PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            // Sets the camera up again only when it reported an error above 0.
            if (mCamera != null && mCamera.getCameraError() > 0) {
                try {
                    mCamera.setUpCamera();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION);// 权限申请标记
        }
    }

    /**
     * The server stream is closed before the base class closes the screen.
     */
    @Override
    public void doClose() {
        stopPush(true);

        super.doClose();
    }

    @Override
    protected void onCloseBtnClicked() {
        // While waiting for a call, close records a hang-up and goes back to the pre-call screen
        // instead of leaving.
        if (mDialStatusTv.getVisibility() == View.VISIBLE) {
            statAnchorWaitingHandUp();
            showInitUIBeforeCall();
        } else {
            super.onCloseBtnClicked();
        }
    }

    @Override
    public void onCameraSwitchChanged(boolean cameraOpen) {
        super.onCameraSwitchChanged(cameraOpen);
        SimpleDraweeView ivOtherBg = findViewById(R.id.iv_avatar_preview);
        AppUtils.getInstance().getImageProvider().loadBlurImage(ivOtherBg, getPeer().getAvatar(), 5, 10);
        // The blurred peer avatar is hidden only when the peer's camera is open and the
        // other-camera menu is not selected.
        ivOtherBg.setVisibility(!mOtherCameraMenuIv.isSelected() && mMicPresenter.mUserCameraOpen ? View.GONE : View.VISIBLE);
    }

    @Override
    protected boolean onInterceptBackPressed() {
        View settingView = findViewById(R.id.container_setting);
        // Back first closes an open settings panel and restores the transparent navigation bar.
        if (settingView != null && settingView.getVisibility() == View.VISIBLE) {
            settingView.setVisibility(View.GONE);
            WindowUtils.setTransparentNavigationBar(getActivity());
            return true;
        }

        if (!super.onInterceptBackPressed()) {
            // If the base class does not handle back, it is still taken while waiting, so the
            // anchor must use close to stop waiting.
            return mDialStatusTv.getVisibility() == View.VISIBLE ? true : false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results stop here, so the base class, the picture helper and plugins
        // never see them.
        if (resultCode != RESULT_OK) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        // A finished crop gives a local path, which becomes the cover and must be uploaded before
        // start.
        if (requestCode == Crop.REQUEST_CROP) {
            if (data != null) {
                onUpdateCover(Crop.getOutput(data).getPath());
            }
        }

        mPicGetHelper.onActivityResult(requestCode, resultCode, data);

        // Results also go to the web plugin that asked, if any.
        if (mWebPlugin != null) {
            mWebPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Remembers the plugin so onActivityResult can pass the result back to it.
     */
    @Override
    public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
        mWebPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setFocusPlugin(Plugin plugin) {
        mWebPlugin = plugin;
    }

    @Override
    public Activity getCurActivity() {
        return this;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The start tips would cover the beauty panel, so they are hidden first.
     */
    @Override
    protected void showBeautyDialog() {
        hideStartLiveTipsView();
        super.showBeautyDialog();
    }

    /**
     * The config's date tips replace the default text when present; the text is set only when it
     * changed.
     */
    private void showStartLiveTipsView() {
        if (mStartLiveTipsLinearLayout != null) {
            mStartLiveTipsLinearLayout.setVisibility(View.VISIBLE);

            String tips = getString(R.string.live_one_vs_one_tips_content);
            if (mOneVsOneConfig != null && !TextUtils.isEmpty(mOneVsOneConfig.date_tips)) {
                tips = mOneVsOneConfig.date_tips;
            }
            if (!TextUtils.equals(String.valueOf(mStartLiveTipsTextView.getText()), tips)) {
                mStartLiveTipsTextView.setText(tips);
            }
        }
    }

    /**
     * INVISIBLE keeps the tips' space in the layout.
     */
    public void hideStartLiveTipsView() {
        if (mStartLiveTipsLinearLayout != null) {
            mStartLiveTipsLinearLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Records a waiting hang-up with the waited time and free-card flag, only if the anchor was
     * waiting.
     */
    private void statAnchorWaitingHandUp() {
        if (isAnchorWaitingForCall()) {
            OvoStatHelper.statOvoAnchorWaiting(getAndResetWaitingTimeDeltaOfAnchor(), isAllowFreeCardCall(), "自己挂断");
        }
    }

    public OneVsOneConfig getOvoConfig() {
        return mOneVsOneConfig;
    }

    /**
     * False while the config is not loaded.
     */
    public boolean isAllowFreeCardCall() {
        return this.mOneVsOneConfig != null && mOneVsOneConfig.allow_free_card;
    }
}
