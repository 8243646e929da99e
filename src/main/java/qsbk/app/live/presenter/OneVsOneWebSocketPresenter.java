/*
 * Runs the client side of a one-to-one audio or video call over a WebSocket. It loads the server
 * address, connects to an "access1v1" endpoint, sends a dial or reconnect request on connect, and
 * then sends a heartbeat dial request every HEART_BEAT_INTERVAL. Incoming messages are routed by
 * type. Dial responses first merge shared call data (round id, both users, duration, coupon and
 * gift counts) and then move mCallStatus through RINGING, CALLING and OVER, which drives tones,
 * the attached OneVsOneActivity and statistics. The round id is kept on the handler and in
 * preferences so a later connection can resume the call; clearRoundId wipes both copies. Most UI
 * work runs only while a OneVsOneActivity is attached.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.common.util.UriUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qiushibaike.statsdk.StatSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.AudioManagerUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PlayerManager;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ReviewUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveDialRequestMessage;
import qsbk.app.live.model.LiveDialResponseMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOVOGameResponseMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveSendErrorMessage;
import qsbk.app.live.recommend.UserRecommendManager;
import qsbk.app.live.ui.ovo.OneVsOneActivity;
import qsbk.app.live.ui.ovo.OneVsOneAnchorActivity;
import qsbk.app.live.ui.ovo.OneVsOneGradeDialog;
import qsbk.app.live.utils.OvoStatHelper;
import qsbk.app.live.utils.PowerUtils;
import qsbk.app.live.utils.VibratorUtils;
import qsbk.app.live.websocket.LiveWebSocketHandler;
import qsbk.app.live.websocket.OneVsOneWebSocketHandler;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;

public class OneVsOneWebSocketPresenter extends WebSocketPresenter {
    /**
     * Delay in milliseconds (20 * 1000 = 20000) between heartbeat dial requests. onConnect uses it
     * for the first scheduling and the heartbeat runnable uses it each time it reposts itself.
     */
    public static final int HEART_BEAT_INTERVAL = 20 * 1000;// 心跳20s
    /**
     * Preference key for the round id of a call that reached the connected state. onConnect reads
     * it so a plain caller can resume that round, and clearRoundId deletes it.
     */
    public static final String ONE_VS_ONE_ROUND_ID = "live_one_vs_one_round_id";
    /**
     * Static, so every presenter instance shares one player. playTone creates it lazily, and
     * releaseTone releases it and sets it to null, so the next tone builds a fresh one.
     */
    private static PlayerManager sPlayerManager;
    /**
     * Filled from the "freeCardCnt" field of the server-address response, and only for non-anchor
     * users. Any value above zero makes isFreeCardCall return true.
     */
    public int mFreeCardCount;
    /**
     * Set by setAcceptor and by dial statuses 2 and 10. Reset by onVideoChatPrepare,
     * setVideoChatOver and onDisconnect. It picks the dial type in onConnect and turns on the
     * volume boost in playTone.
     */
    private boolean isAcceptor;// 是否接听者
    private boolean isAnchor;
    /**
     * Defaults to VIDEO and is replaced by any positive call type in a dial response. It is sent
     * with every dial request and mapped to "chat_type" for the server-address request.
     */
    private int mCallType = CallType.VIDEO;
    /**
     * Holds the last positive round id from a dial response. clearRoundId only resets the handler
     * and preference copies, so statistics and the grade dialog can still read this value after a
     * call has ended.
     */
    private long mRoundId;
    /**
     * Copied from every game response message.
     */
    public boolean isBtnOneVsOneEnable = false;
    /**
     * Limits statOvoReject to one report until resetStatOvoReject clears it.
     */
    private boolean mHasStatOvoReject;

    static {
        // Assigns the inherited static retry interval when this class loads. Because the field is
        // static, the value applies wherever the superclass reads it.
        LIVE_RETRY_INTERVAL = 1;
    }

    public OneVsOneWebSocketPresenter(Activity activity) {
        super(activity);
    }

    //********************************************** Base start**************************************************/

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // Only a OneVsOneActivity host sets mActivity and the gift layouts. With any other host
        // mActivity stays null, isOneVsOneActivity returns false, and the activity calls below are
        // skipped.
        if (activity instanceof OneVsOneActivity) {
            mActivity = (OneVsOneActivity) activity;
            mLargeGiftAnimLayout = findViewById(R.id.large_gift_anim);
            mGiftAnimLayout = findViewById(R.id.gift_anim);
        }
    }

    public void initWebSocket(LiveRoom liveRoom, boolean isAnchor) {
        // createWebSocketHandler reads isAnchor, so the flag is stored before the superclass sets
        // up the socket. The call status also starts from IDLE for each initialisation.
        this.isAnchor = isAnchor;
        mCallStatus = CallStatus.IDLE;
        super.initWebSocket(liveRoom);
        // When the handler is already connected, its room (if it has a positive id) replaces
        // mLiveRoom, its templates are merged, and the heartbeat is scheduled here directly.
        if (isConnected()) {
            LiveRoom room = getWebSocketHandler().getLiveRoom();
            if (room != null && room.roomID > 0) {
                this.mLiveRoom = room;
                if (mLiveRoom.template != null) {
                    mImageTemplateMap.putAll(mLiveRoom.template);
                }
            }
            postDelayed(mSendCallHeartBeatRunnable);
        }
    }

    @Override
    protected LiveWebSocketHandler createWebSocketHandler() {
        // Builds the handler for the anchor or the user side. getWebSocketHandler later casts
        // mWebSocketHandler to this type.
        return OneVsOneWebSocketHandler.create(isAnchor);
    }

    //********************************************** Base end**************************************************/

    public void setCallType(int callType) {
        mCallType = callType;
    }

    public void setAcceptor(boolean acceptor) {
        // isCallFromAnchor is true when exactly one of isAnchor and isAcceptor is true. An anchor
        // dialing out (true, false) gives true, a user answering (false, true) gives true, and a
        // user dialing (false, false) gives false. Only an anchor who is not the acceptor sends
        // ANCHOR_DIAL at once.
        isAcceptor = acceptor;
        isCallFromAnchor = isAnchor && !isAcceptor || !isAnchor && isAcceptor;
        if (isAnchor && !acceptor) {// 主播主动拨打
            sendDialRequest(LiveDialRequestMessage.ANCHOR_DIAL);
        }
    }

    public boolean isAcceptor() {
        return isAcceptor;
    }

    //********************************************** websocket**************************************************/

    /**
     * 获取用户信息
     *
     * @return User
     */
    public User getUser() {
        // Returns null when no handler exists yet.
        return getWebSocketHandler() != null ? getWebSocketHandler().mUser : null;
    }

    /**
     * 获取主播信息
     *
     * @return User
     */
    public User getAnchor() {
        return getWebSocketHandler() != null ? getWebSocketHandler().mAnchor : null;
    }

    public void setAnchor(User user) {
        // Writes straight into the handler, so the handler must already exist.
        getWebSocketHandler().mAnchor = user;
    }

    public void setUser(User user) {
        getWebSocketHandler().mUser = user;
    }

    /**
     * 是否是主播
     *
     * @return boolean
     */
    public boolean isAnchor() {
        return isAnchor;
    }

    public boolean isOnCall() {
        // True only while connected (CALLING). isCalling covers the states before that.
        return mCallStatus == CallStatus.CALLING;
    }

    /**
     * 呼叫中
     *
     * @return boolean
     */
    public boolean isCalling() {
        // True in IDLE or RINGING, that is, before the call connects. It is false in WAITING,
        // CALLING and OVER.
        return mCallStatus == CallStatus.IDLE || mCallStatus == CallStatus.RINGING;
    }

    public boolean isRing() {
        return mCallStatus == CallStatus.RINGING;
    }

    public boolean isRingingOrCalling() {
        // The tone and error-code logic use this to tell a live call from an idle or finished one.
        return mCallStatus == CallStatus.CALLING || mCallStatus == CallStatus.RINGING;
    }

    /**
     * 发送拨打请求
     *
     * @param callStatus
     */
    public void sendDialRequest(int callStatus) {
        // Both anchor and user must be set, because their origin ids go into every request
        // together with the handler's current round id and mCallType. The message is built before
        // setVideoChatOver runs for CLOSE, so a close request still carries the round id that
        // setVideoChatOver then clears. DIAL and ANCHOR_DIAL switch the state to RINGING through
        // playCallingTone.
        User anchor = getAnchor();
        User user = getUser();
        LiveDialRequestMessage message = new LiveDialRequestMessage(callStatus, getWebSocketHandler().getRoundId(),
                anchor.getOriginId(), anchor.getOrigin(), user.getOriginId(), user.getOrigin(),mCallType);
        sendMessage(message);
        if (callStatus == LiveDialRequestMessage.DIAL || callStatus == LiveDialRequestMessage.ANCHOR_DIAL) {
            playCallingTone();
        } else if (callStatus == LiveDialRequestMessage.CLOSE) {
        //结束
            setVideoChatOver();
        }
        // Each request is reported here, but statEvent drops heartbeat requests, so only real call
        // actions are counted.
        statEvent("1v1_send", String.valueOf(callStatus), false);
    }

    /**
     * 显示聊天信息
     *
     * @param liveMessage
     */
    @Override
    public void receiveMessageAndRefreshUI(LiveMessage liveMessage) {
        // The superclass handles the message first. The switch then adds the one-to-one handling
        // for each type it knows; any other type gets only the superclass treatment.
        super.receiveMessageAndRefreshUI(liveMessage);
        int msgType = liveMessage.getMessageType();
        switch (msgType) {
            case LiveMessage.TYPE_COMMENT:
                if (isOneVsOneActivity()) {
                    mActivity.showLiveMessage(liveMessage);
                }
                break;
            case LiveMessage.TYPE_GIFT:
            // Type 56 takes the gift path and is cast to LiveGiftMessage in the same way.
            case 56:
                onShowGiftAnim((LiveGiftMessage) liveMessage);
                break;
            // Type 122 carries the dial responses that drive the whole call state machine.
            case 122:
                onDialResponse((LiveDialResponseMessage) liveMessage);
                break;
            case LiveMessage.TYPE_BALANCE:
            // Type 202 is handled like a balance update.
            case 202:
                onBalanceUpdate(liveMessage);
                break;
            case LiveMessage.TYPE_CLOSE:
                if (isOneVsOneActivity()) {
                    mActivity.doClose();
                }
                break;
            // Type 124 is cast to a game response.
            case 124:
                onOVOGameResponse((LiveOVOGameResponseMessage) liveMessage);
                break;
        }
    }

    @Override
    protected void onSendError(LiveSendErrorMessage liveMessage) {
        // Trace of the branches. -419 while not ringing or calling only clears the round id. -419
        // during a call falls into the range branch instead. -421 opens the pay dialog, and -422
        // opens the auth dialog with the server text. Any other code in (-600, -400] shows a toast
        // unless it is -410, -415 or -420, and closes the call unless it is -433 to -436. So -433
        // shows a toast and stays open, while -410 closes silently. -999 closes without a toast.
        // Everything else goes to the superclass.
        int code = liveMessage.getErrorCode();
        String msg = liveMessage.getContent();
        statEvent("1v1_error", code + "-" + msg, false);
        if (code == -419 && !isRingingOrCalling()) {
            clearRoundId();
            return;
        } else if (code == -421) {
            showToPayDialog();
            return;
        } else if (code == -422) {
            toAuth(msg);
            return;
        } else if (-600 < code && code <= -400) {
            if (code != -410 && code != -415 && code != -420) {
                ToastUtil.Short(msg);
            }
            if (code != -433 && code != -434
                    && code != -435 && code != -436) {
                close();
            }
            return;
        } else if (code == -999) {
            close();
            return;
        }
        super.onSendError(liveMessage);
    }

    private void toAuth(String message) {
        // Both buttons end the presenter through finish(). The positive button first opens the
        // verification screen from the user-info provider.
        SimpleDialog.Builder dialogBuilder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                AppUtils.getInstance().getUserInfoProvider().toAuth(OneVsOneWebSocketPresenter.this.mActivity);
                OneVsOneWebSocketPresenter.this.finish();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                OneVsOneWebSocketPresenter.this.finish();
            }
        };

        dialogBuilder.message(message).positiveAction(getString(R.string.auth_verify_to_do)).negativeAction(getString(R.string.setting_cancel));
        //显示dialog
        AppUtils.showDialogFragment(getActivity(), dialogBuilder);
    }

    /**
     * Heartbeat requests are skipped by comparing the parameter with the HEART_BEAT status string.
     * The extra field reads "roundId - status - type", for example "0 - 2 - 1" for a ringing video
     * call with no round yet. isForce asks the stats SDK to report at once. Handler, anchor and
     * user must all be non-null.
     */
    private void statEvent(String name, String param, boolean isForce) {
        if (TextUtils.equals(param, String.valueOf(LiveDialRequestMessage.HEART_BEAT))) {
            return;
        }
        Context context = AppUtils.getInstance().getAppContext();
        String extra = getWebSocketHandler().getRoundId() + " - " + mCallStatus + " - " + mCallType;
        StatSDK.onEvent(context, name, param, getAnchor().getOriginId() + "", getUser().getOriginId() + "", extra);
        if (isForce) {
            StatSDK.forceReport(context);
        }
    }

    /**
     * 处理1v1游戏响应
     *
     * @param liveMessage
     */
    private void onOVOGameResponse(LiveOVOGameResponseMessage liveMessage) {
        // The button flag follows the latest game response. The message is then shown and counted
        // with the current call role.
        isBtnOneVsOneEnable = liveMessage.isOneVsOneEnable();
        showLiveMessage(liveMessage);

        OvoStatHelper.statOvoGameClick(getCallRole(), liveMessage);
    }

    //********************************************** gift start**************************************************/

    /**
     * 显示礼物动画
     *
     * @param liveMessage
     */
    private void onShowGiftAnim(LiveGiftMessage liveMessage) {
        // Both layouts must exist before any animation plays. Gifts that the large layout supports
        // go there, and all others go to the normal layout.
        if (mLargeGiftAnimLayout != null && mGiftAnimLayout != null) {
            if (mLargeGiftAnimLayout.isSupportLargeAnim(liveMessage)) {
                mLargeGiftAnimLayout.addGift(liveMessage);
            } else {
                mGiftAnimLayout.addGift(liveMessage);
            }
        }
        // Only the user side records send-gift statistics. The GiftData looked up by gift id is
        // given this message's round id and lucky reward before it is reported.
        if (!isAnchor()) {
            GiftData giftData = ConfigInfoUtil.instance().getGiftDataById(liveMessage.getGiftId());
            giftData.sendGiftRoundId = liveMessage.getRoundId();
            giftData.sendGiftLuckyReward = liveMessage.getLuckyReward();
            StatServiceHelper.get().onSendGiftEvent(getAnchor(), getLiveRoom().roomID, giftData, "1v1");
        }
        showLiveMessage(liveMessage);
    }
    //********************************************** gift end **************************************************/

    //********************************************** responseMsg start**************************************************/

    private long mCouponCount;
    /**
     * The coupon and gift totals come from dial responses. onVideoChatClose reports coupon minus
     * gift (for example 120 - 30 = 90) and hands both totals to the grade dialog.
     */
    private long mGiftCount;

    /**
     * The activity gets duration and counts only for dial statuses 3, 5, 6 and 7. The rest of the
     * method merges fields and ignores zero or empty values, so a response that leaves out a value
     * keeps the previous one.
     */
    private void onUpdateCallData(LiveDialResponseMessage liveMessage) {
        if (isOneVsOneActivity() && (liveMessage.getDialStatus() == 3
                || liveMessage.getDialStatus() == 5
                || liveMessage.getDialStatus() == 6
                || liveMessage.getDialStatus() == 7)) {
            mActivity.onUpdateCallData(liveMessage.getDuration(), liveMessage.getCouponCount(), liveMessage.getGiftCount());
        }
        OneVsOneWebSocketHandler handler = getWebSocketHandler();
        // The round id goes to both mRoundId and the handler, so later dial requests send it.
        if (liveMessage.getRoundId() > 0) {
            mRoundId = liveMessage.getRoundId();
            handler.setRoundId(liveMessage.getRoundId());
        }
        if (liveMessage.getAnchorId() > 0) {
            // The anchor object on the handler is changed in place. Its name and avatar are
            // replaced only when the response carries non-empty text, and vip is always taken.
            handler.mAnchor.origin_id = liveMessage.getAnchorId();
            handler.mAnchor.origin = liveMessage.getAnchorSource();
            if (!TextUtils.isEmpty(liveMessage.getAnchorName())) {
                handler.mAnchor.name = liveMessage.getAnchorName();
            }
            if (!TextUtils.isEmpty(liveMessage.getAnchorAvatar())) {
                handler.mAnchor.headurl = liveMessage.getAnchorAvatar();
            }
            handler.mAnchor.vip = liveMessage.getAnchorVip();
        }

        if (liveMessage.getUserSourceId() > 0) {
            handler.mUser.origin_id = liveMessage.getUserSourceId();
            handler.mUser.origin = liveMessage.getUserSource();
            if (!TextUtils.isEmpty(liveMessage.getUserSourceName())) {
                handler.mUser.name = liveMessage.getUserSourceName();
            }
            if (!TextUtils.isEmpty(liveMessage.getUserSourceAvatar())) {
                handler.mUser.headurl = liveMessage.getUserSourceAvatar();
            }
            handler.mUser.vip = liveMessage.getUserVip();
        }
        if (liveMessage.getDuration() > 0) {
            mCallDuration = liveMessage.getDuration();
        }
        // Status 5 overwrites the totals even when they are zero. Any other status keeps the old
        // value when the new one is 0. For example, status 3 with a coupon count of 0 leaves
        // mCouponCount as it was, but status 5 sets it to 0.
        if (liveMessage.getCouponCount() > 0 || liveMessage.getDialStatus() == 5) {
            mCouponCount = liveMessage.getCouponCount();
        }
        if (liveMessage.getGiftCount() > 0 || liveMessage.getDialStatus() == 5) {
            mGiftCount = liveMessage.getGiftCount();
        }
        if (!TextUtils.isEmpty(liveMessage.getLivePushUrl())) {
            mLivePushUrl = liveMessage.getLivePushUrl();
        }
        // Only positive values count here: 1 turns it on and any other positive value turns it
        // off.
        if (liveMessage.getRetweetUserVideo() > 0) {
            mRetweetUserVideo = liveMessage.getRetweetUserVideo() == 1;
        }
        if (liveMessage.getCallType() > 0) {
            mCallType = liveMessage.getCallType();
        }
    }

    /**
     * A response without content is ignored completely. Call data is merged before the switch so
     * the handlers see the new values. The pending timeout is cancelled on every response and is
     * armed again only by statuses 1, 2, 9 and 10. Statuses that are not listed, such as 6, only
     * update the data.
     */
    private void onDialResponse(LiveDialResponseMessage liveMessage) {
        if (liveMessage.getLiveMessageContent() == null) {
            return;
        }
        onUpdateCallData(liveMessage);
        removeDelayed(mCloseOnTimeOutRunnable);
        int dialStatus = liveMessage.getDialStatus();
        statEvent("1v1_logic", String.valueOf(dialStatus), false);
        LogUtils.d("websocket", "onDialResponse " + dialStatus);
        switch (dialStatus) {
            case 1:// 拨打中
            case 9:
                // Arms the no-answer close using the duration from the server and starts the
                // ringing tone.
                closeOnTimeOut(liveMessage.getDuration());
                statDial();
                break;
            case 2:// 接听中
            case 10:
                closeOnTimeOut(liveMessage.getDuration());
                // Marks this side as the acceptor before ringing, so onVideoChatPrepare can later
                // work out who placed the call.
                isAcceptor = true;
                onVideoChatRequest(liveMessage);
                break;
            case 3:// 连麦中
                onVideoChatPrepare(liveMessage);
                break;
            case 4:// 取消
                //取消 弹出提示
                if (!TextUtils.isEmpty(liveMessage.getAlert())) {
                    ToastUtil.Short(liveMessage.getAlert());
                }
                onVideoChatRequestCancel();
                break;
            case 5:// 通话结束
                onMessageAlert(liveMessage);
                onVideoChatClose();
                break;
            // Without an attached activity, status 7 takes the incoming-request path, which routes
            // an anchor to the call screen. With an activity attached, it connects the call.
            case 7:
                if (!isOneVsOneActivity()) {
                    onVideoChatRequest(liveMessage);
                } else {
                    onVideoChatPrepare(liveMessage);
                }
                break;
            case 8:
                onMessageAlert(liveMessage);
                break;
            case 11:
                onChargeSuccess(liveMessage);
                break;
            case 999: // 心跳返回
                // When local and remote both lie in {IDLE, WAITING, OVER}, the remote value is
                // adopted silently. Any mismatch involving RINGING or CALLING sends RECONNECT
                // instead. For example, local CALLING (3) and remote OVER (4) sends RECONNECT,
                // while local OVER (4) and remote IDLE (0) sets the local state to 0.
                int heartBeatStatus = liveMessage.getHeartBeatStatus();
                if (mCallStatus != heartBeatStatus) {
                    LogUtils.d("websocket", getTag() + " websocket heart beat status not equals, local " + mCallStatus + ", remote " + heartBeatStatus);
                    if ((mCallStatus == CallStatus.IDLE || mCallStatus == CallStatus.WAITING || mCallStatus == CallStatus.OVER)
                            && (heartBeatStatus == CallStatus.IDLE || heartBeatStatus == CallStatus.WAITING || heartBeatStatus == CallStatus.OVER)) {
                        mCallStatus = heartBeatStatus;
                    } else {
                        sendDialRequest(LiveDialRequestMessage.RECONNECT);
                    }
                }
                break;
        }
    }

    public void closeOnTimeOut(long duration) {
        // The close fires five seconds after the server duration. A duration of 30 gives 1000 * 35
        // = 35000 ms. playCallingTone also sets the state to RINGING.
        postDelayed(mCloseOnTimeOutRunnable, 1000 * (duration + 5));
        playCallingTone();
    }

    private void playCallingTone() {
        // Restarting mCallTime here makes later accept and reject durations count from the start
        // of ringing.
        mCallStatus = CallStatus.RINGING;
        mCallTime = System.currentTimeMillis();
        playTone(R.raw.live_one_vs_one_calling_anchor);
    }

    // 呼叫被取消
    private void onVideoChatRequestCancel() {
        // Read before setVideoChatOver resets it.
        boolean isAcceptor = this.isAcceptor;
        setVideoChatOver();
        if (isOneVsOneActivity()) {
            // A remote cancel is reported only when this side did not hang up on its own. The
            // local hang-up case is reported inside setVideoChatOver.
            if(!mActivity.isHandOffForwardly()){
                statOvoReject(!isAcceptor, "对方挂断");
            }

            close();
        }
    }

    // 结束状态清除所有标志位
    public void setVideoChatOver() {
        // The call-state event is sent at most once per call. It is skipped when the state is
        // already OVER or when no positive round id was ever received.
        if (isOneVsOneActivity() && mCallStatus != CallStatus.OVER && mRoundId > 0) {
            User oppositeUser = getOppositeUser();
            String from = mActivity.mFrom;
            StatServiceHelper.get().onCallStateEvent(oppositeUser, isAnchor, mRoundId, getCallTypeText(), mCallTime, from,
                    isCallFromAnchor, isOnCall());
        }
        // Recommendations load only for a non-anchor video call that never reached CALLING and is
        // not already OVER, outside review mode, and when the recommendation manager allows it.
        if (isVideoCallType() && !isAnchor() && mCallStatus != CallStatus.CALLING && mCallStatus != CallStatus.OVER
                && !ReviewUtils.isInReview && UserRecommendManager.needShow()) {//未接通挂断才显示推荐
            UserRecommendManager.loadUserRecommendAnthor(this.mActivity.mOneVsOne);
        }
        // This check must run before the state is set to OVER, otherwise the cancel tone would
        // never play.
        if (isRingingOrCalling()) {
            playTone(R.raw.live_one_vs_one_cancel);
        }
        mCallStatus = CallStatus.OVER;
        // The caller flag is captured before isAcceptor is reset, so the reject report below gets
        // the right side.
        boolean isMeCancel = !isAcceptor;
        isAcceptor = false;
        clearRoundId();
        if (isOneVsOneActivity() && mActivity.isHandOffForwardly()) {
            statOvoReject(isMeCancel, "自己挂断");
        }
    }

    public void closeBgMusic() {
        // Stops the shared player and the vibration but keeps the player for reuse. releaseTone is
        // what frees it.
        if (sPlayerManager != null) {
            sPlayerManager.stop();
        }
        VibratorUtils.cancel();
    }

    /**
     * Remembers the last tone resource so repeated ringing transitions do not restart a loop that
     * is already playing.
     */
    private int mLastPlayResId;

    private void playTone(int res) {
        if (sPlayerManager == null) {
            sPlayerManager = PlayerManager.getInstance(AudioManager.STREAM_MUSIC);
        }
        // Every tone loops except the cancel tone. Switching to a different resource stops the old
        // one first. Asking again for the looping tone already selected returns without doing
        // anything.
        final boolean loop = res != R.raw.live_one_vs_one_cancel;
        if (mLastPlayResId != res) {
            mLastPlayResId = res;
            sPlayerManager.stop();
        } else if (loop) {// 同一循环提示音已在播放
            return;
        }
        // Only an acceptor hearing a looping tone gets maximum volume and vibration. The volume is
        // saved beforehand so onStop can restore it.
        final boolean changeVolume = isAcceptor() && loop;
        final int curVolume = AudioManagerUtils.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC);
        if (changeVolume) {
            int volume = AudioManagerUtils.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC);
            AudioManagerUtils.getInstance().getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                    AudioManager.FLAG_PLAY_SOUND);
            VibratorUtils.vibrator(new long[]{20, 180, 80, 120}, 2);
        }
        String tone = UriUtil.getUriForQualifiedResource(AppUtils.getInstance().getAppContext().getPackageName(), res).toString();
        sPlayerManager.play(tone, loop, new PlayerManager.PlayCallback() {
            @Override
            public void onStop() {
                VibratorUtils.cancel();
                if (changeVolume) {
                    AudioManagerUtils.getInstance().getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, curVolume,
                            AudioManager.FLAG_PLAY_SOUND);
                }
            }
        });
    }

    /**
     * Created lazily with the current activity. It takes the wake lock while ringing, and finish
     * releases it.
     */
    private PowerUtils mPowerUtils;

    // 呼叫中
    private void onVideoChatRequest(LiveDialResponseMessage message) {
        // Enters RINGING, restarts the ring timer and takes the wake lock. closeGradeDialog(true)
        // removes the dialog's dismiss listener first, so dismissing it for a new call does not
        // close the presenter.
        mCallStatus = CallStatus.RINGING;
        mCallTime = System.currentTimeMillis();
        if (mPowerUtils == null) {
            mPowerUtils = new PowerUtils(getActivity());
        }
        mPowerUtils.handleWakeLock(true);
        closeGradeDialog(true);
        if (isAnchor) {
            if (isOneVsOneActivity()) {
                mActivity.showCallRingUI();
                // If the anchor was waiting for calls, the waiting time is reported and reset,
                // together with whether free-card calls are allowed.
                if (mActivity.isAnchorWaitingForCall()) {
                    OvoStatHelper.statOvoAnchorWaiting(mActivity.getAndResetWaitingTimeDeltaOfAnchor(), isAllowFreeCardCall());
                }
            } else {
                // With no call screen attached, the anchor is routed to "/ovo/new" with the call
                // type and a "websocket" source.
                ARouter.getInstance().build("/ovo/new").withInt("type", mCallType).withString("from", "websocket")
                        .withTransition(R.anim.roll_up, R.anim.still_when_down).navigation(mBaseActivity);
            }
            getWebSocketHandler().setDuration(message.getDuration());
        } else {
            // A user with the call screen attached only sees the ringing UI. Without it, the
            // request is reported as an error with the current activity class.
            if (isOneVsOneActivity()) {
                mActivity.showCallRingUI();
                return;
            }
            statEvent("1v1_error_request", getActivity().getClass().getName(), true);
        }
    }

    // 连麦中
    private void onVideoChatPrepare(LiveDialResponseMessage message) {
        mCallStatus = CallStatus.CALLING;
        // The caller is the side that was not the acceptor. The flag is read before it is reset
        // here.
        boolean isCaller = !this.isAcceptor;
        this.isAcceptor = false;
        if (isOneVsOneActivity()) {
            mActivity.onPrepareMic(message.getMicChannel(), message.getMicAnchorId(), message.getMicUserId());
        } else {
            // Without a call screen, the message goes through the request path instead, which sets
            // mCallStatus back to RINGING.
            onVideoChatRequest(message);
            statEvent("1v1_error_prepare", getActivity().getClass().getName(), true);
        }
        // The room's system message is shown at most once, because it is set to null after it is
        // displayed.
        if (mLiveRoom != null && !TextUtils.isEmpty(mLiveRoom.sys_msg)) {
            LiveMessage sysMsg = LiveMessage.createSystemMessage(getLoginUser().getOriginId(), mLiveRoom.sys_msg);
            this.receiveMessageAndRefreshUI(sysMsg);
            mLiveRoom.sys_msg = null;
        }
        // The round id is stored in preferences. clearRoundId removes it. onConnect reads it back
        // for a plain caller to choose RECONNECT over DIAL.
        PreferenceUtils.instance().putLong(ONE_VS_ONE_ROUND_ID, message.getRoundId());
        // The ringing loop stops once the call is connected.
        if (sPlayerManager != null) {
            sPlayerManager.stop();
        }
        if (mActivity != null) {
            String entrance = mActivity.getEntrance();
            // Seconds from the start of ringing to acceptance. For example, 4500 ms gives 4.5.
            float duration = (System.currentTimeMillis() - mCallTime) * 1.0f / 1000;
            OvoStatHelper.statOvoAccepted(isCaller, entrance, mRoundId, getCallRole(), duration, getOppositeUser(), isFreeCardCall());
        }
    }

    //********************************************** responseMsg end**************************************************/

    public boolean isOneVsOneActivity() {
        // Every UI call in this class goes through this check of the attached OneVsOneActivity.
        return mActivity != null;
    }

    private OneVsOneWebSocketHandler getWebSocketHandler() {
        // Safe to cast because createWebSocketHandler always returns a OneVsOneWebSocketHandler.
        return (OneVsOneWebSocketHandler) mWebSocketHandler;
    }

    private String getCallRole() {
        // The anchor label when isCallFromAnchor is true, otherwise the ordinary-user label. It is
        // passed to statistics and to the grade dialog.
        return isCallFromAnchor ? "主播" : "普通用户";
    }

    //********************************************** VideoChatClosed start**************************************************/

    private GiftLayout mGiftAnimLayout;
    private LargeGiftLayout mLargeGiftAnimLayout;
    private OneVsOneActivity mActivity;

    /**
     * Close statistics use mRoundId and the merged totals, which setVideoChatOver does not reset.
     * The method then ends the call, disconnects the mic and, outside review mode, shows or
     * updates the grade dialog instead of closing at once.
     */
    public void onVideoChatClose() {
        LogUtils.d("websocket", "live close message");
        if (isOneVsOneActivity()) {
            User oppositeUser = getOppositeUser();
            StatServiceHelper.get().onCallCloseEvent(oppositeUser, isAnchor, mRoundId, mCallDuration, mCouponCount - mGiftCount);

            String entrance = mActivity.getEntrance();
            OvoStatHelper.statOvoDuration(entrance, isFreeCardCall(), getOppositeUser(), mRoundId, getCallRole(), mCallDuration, isAnchor, mCouponCount, mGiftCount);
        }
        setVideoChatOver();
        if (isOneVsOneActivity() && !isFinishing()) {
            mActivity.onMicDisconnected();
            if (ReviewUtils.isInReview) {
                close();
                return;
            }
            // If a grade dialog is already showing, its numbers are refreshed instead of opening a
            // second one.
            if (mOneVsOneGradeDialog != null && mOneVsOneGradeDialog.isShowing()) {
                if(mOneVsOneGradeDialog.isShowing() && mOneVsOneGradeDialog.getWindow() != null){
                    mOneVsOneGradeDialog.updateCallData(mCallDuration,mCouponCount,mGiftCount);
                }
                return;
            }
            User oppositeUser = getOppositeUser();
            mOneVsOneGradeDialog = new OneVsOneGradeDialog(getActivity(), isVideoCallType(), mRoundId, isAnchor,
                    oppositeUser, mCallDuration, mCouponCount, mGiftCount);
            mOneVsOneGradeDialog.setCallRole(getCallRole());
            // Closing the grade dialog is what ends the screen. It clears the field, schedules any
            // stored charge alert and then closes.
            mOneVsOneGradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mOneVsOneGradeDialog = null;
                    showChargeAlertOnFinish();
                    close();
                }
            });
            mOneVsOneGradeDialog.show();
            VdsAgent.showDialog(mOneVsOneGradeDialog);
        }
    }

    /**
     * With a call screen attached, that screen closes itself. Otherwise the presenter finishes
     * directly.
     */
    private void close() {
        if (isOneVsOneActivity()) {
            mActivity.doClose();
        } else {
            finish();
        }
    }

    protected User getOppositeUser() {
        // The anchor's opposite party is the user, and the user's is the anchor.
        return isAnchor ? getUser() : getAnchor();
    }

    private OneVsOneGradeDialog mOneVsOneGradeDialog;

    public void closeGradeDialog(boolean clearListener) {
        // Acts only on a dialog that is showing and still has a window. Errors from dismiss are
        // caught and printed, and the stack trace is reported so the path that closed the dialog
        // can be traced.
        if (mOneVsOneGradeDialog != null && mOneVsOneGradeDialog.isShowing() && mOneVsOneGradeDialog.getWindow() != null) {
            if (clearListener) {
                mOneVsOneGradeDialog.setOnDismissListener(null);
            }
            try {
                mOneVsOneGradeDialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mOneVsOneGradeDialog = null;
            statEvent("1v1_error_close_grade_dialog", clearListener + " - " + LogUtils.getFormattedStackTrace(new Throwable()), false);
        }
    }

    //********************************************** VideoChatClosed end**************************************************/

    //********************************************** balanceAlert start**************************************************/

    private String mChargeAlertOnFinish;

    private void showChargeAlertOnFinish() {
        if (!TextUtils.isEmpty(mChargeAlertOnFinish) && mGiftAnimLayout != null) {
            // Posted through the gift layout with a 2000 ms delay. If that layout is null, the
            // stored alert is never sent. The broadcast action is "chargeAlertOnVideoCallOver"
            // with the text under "content".
            mGiftAnimLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("chargeAlertOnVideoCallOver");
                    intent.putExtra("content", mChargeAlertOnFinish);
                    mActivity.sendBroadcast(intent);
                }
            }, 2000);
        }
    }

    @Override
    protected void showLiveMessage(LiveMessage liveMessage) {
        if (isOneVsOneActivity()) {
            mActivity.showLiveMessage(liveMessage);
        }
    }

    private void onBalanceUpdate(LiveMessage liveMessage) {
        if (isOneVsOneActivity()) {
            mActivity.onBalanceUpdate(liveMessage);
        }
    }

    /**
     * 提示和1v1挂断alert
     *
     * @param liveMessage
     */
    private void onMessageAlert(LiveDialResponseMessage liveMessage) {
        // Alert type 1 passes the duration and text to the activity's balance alert. Type 2 stores
        // the text for after the call. Any other type shows the text as a toast when it is
        // non-empty.
        if (liveMessage.getAlertType() == 1) {
            onBalanceAlert(liveMessage);
        } else if (liveMessage.getAlertType() == 2) {
            onChargeAlert(liveMessage);
        } else if (!TextUtils.isEmpty(liveMessage.getAlert())) {
            ToastUtil.Short(liveMessage.getAlert());
        }
    }

    private void onBalanceAlert(LiveDialResponseMessage liveMessage) {
        if (isOneVsOneActivity()) {
            mActivity.onBalanceAlert(liveMessage.getDuration(), liveMessage.getAlert());
        }
    }

    private void onChargeAlert(LiveDialResponseMessage liveMessage) {
        if (isOneVsOneActivity()) {
            mChargeAlertOnFinish = liveMessage.getAlert();
        }
    }

    private void onChargeSuccess(LiveDialResponseMessage liveMessage) {
        if (isOneVsOneActivity()) {
            mActivity.setBalanceAlertVisible(false);
        }
    }

    @Override
    protected void showToPayDialog() {
        // Stops the tone and vibration before the pay dialog opens.
        if (isOneVsOneActivity()) {
            closeBgMusic();
            mActivity.showToPayDialog();
        }
    }
    //********************************************** balanceAlert end**************************************************/

    //********************************************** webSocketServerIp start**************************************************/

    @Override
    protected boolean checkGetWebSocketServerIpParams() {
        // When the room parameters fail the check, a forced report, a room-lost toast and a close
        // follow.
        boolean can = super.checkGetWebSocketServerIpParams();
        if (!can) {
            statEvent("1v1_error_server_ip", String.valueOf(mLiveRoom), true);
            ToastUtil.Short("房间信息丢失");
            close();
        }
        return can;
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        return UrlConstants.LIVE_ROOM_ONE_VS_ONE;
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> params = super.getWebSocketRequestParams();
        // Adds "video" or "audio" so the server returns an address for the right kind of call.
        params.put("chat_type", getCallTypeText());
        return params;
    }

    private String getCallTypeText() {
        return mCallType == CallType.VIDEO ? "video" : "audio";
    }

    @Override
    protected void onWebSocketServerIpLoaded(BaseResponse baseResponse) {
        super.onWebSocketServerIpLoaded(baseResponse);
        // Only a user with a call screen attached handles this. A room whose status is 0 ends the
        // call with a toast.
        if (mActivity != null && !isAnchor()) {// 普通用户，更新后台更新的主播信息
            if (mLiveRoom != null && mLiveRoom.room_status != null && mLiveRoom.room_status.status == 0) {// 房间已结束/解散
                ToastUtil.Short(R.string.audio_room_ended);
                close();
                return;
            }
            mFreeCardCount = baseResponse.getSimpleDataInt("freeCardCnt");
            JSONObject jo = baseResponse.getData("anchor_info");
            if (jo != null && jo.has("name")) {
                User anchor = getAnchor();
                // Each field falls back to the current value, so keys missing from "anchor_info"
                // keep what was there. The prices default to 0 when absent. This runs only when a
                // "name" key exists.
                anchor.id = jo.optLong("user_id", anchor.id);
                anchor.origin = jo.optLong("source", anchor.origin);
                anchor.name = jo.optString("name", anchor.name);
                anchor.headurl = jo.optString("avatar", anchor.headurl);
                anchor.vip = jo.optInt("vip", anchor.vip);
                int videoPrice = jo.optInt("price");
                int audioPrice = jo.optInt("audio_price");
                mActivity.onUpdateOneVsOneData(videoPrice, audioPrice);
                mActivity.loadUserInfo();
            }
        }
    }

    @Override
    protected void onWebSocketServerIpFailed(int code, String msg) {
        super.onWebSocketServerIpFailed(code, msg);
        statEvent("1v1_error_server_ip", code + "-" + msg, false);
    }

    @Override
    protected void connectWebSocket() {
        // Picks the scheme for the "access1v1" path. An explicit wss or ws prefix is kept. A bare
        // host made only of digits and dots uses ws, and any other bare host uses wss. The prefix
        // is stripped from mLiveRoom.srvIP itself, so a later connect with the same room follows
        // the bare-host rule.
        getWebSocketHandler().setLiveRoom(mLiveRoom);

        String url;
        if (mLiveRoom.srvIP.startsWith("wss://")) {
            mLiveRoom.srvIP = mLiveRoom.srvIP.replace("wss://", "");
            url = String.format("wss://%s/access1v1", mLiveRoom.srvIP);
        } else if (mLiveRoom.srvIP.startsWith("ws://")) {
            mLiveRoom.srvIP = mLiveRoom.srvIP.replace("ws://", "");
            url = String.format("ws://%s/access1v1", mLiveRoom.srvIP);
        } else {
            // 仅为数字IP的使用ws连接，非数字(域名)的使用wss连接
            boolean isOnlyIP = TextUtils.isDigitsOnly(mLiveRoom.srvIP.replace(".", ""));
            if (isOnlyIP) {
                url = String.format("ws://%s/access1v1", mLiveRoom.srvIP);

            } else {
                url = String.format("wss://%s/access1v1", mLiveRoom.srvIP);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(mLiveRoom.roomID));
        params.put("encoding", "text");
        params.put("source", UserInfoProviderHelper.getUserOriginStr());
        params.put("source_id", UserInfoProviderHelper.getUserIdStr());
        // Room id, "text" encoding and the user's origin and id are attached through
        // NetRequest.convertParams with LIVE_SALT.
        url = NetRequest.convertParams(url, params, 0, NetRequest.LIVE_SALT);
        mWebSocketHandler.connect(url);
    }


    //********************************************** webSocketServerIp end**************************************************/

    //********************************************** lifecycle start**************************************************/

    @Override
    public void detachActivity() {
        // Anchors skip the superclass detach step. Both gift layouts and the shared tone player
        // are always released.
        if(!isAnchor){
            super.detachActivity();
        }
        if (mLargeGiftAnimLayout != null) {
            mLargeGiftAnimLayout.releaseResource();
        }
        if (mGiftAnimLayout != null) {
            mGiftAnimLayout.releaseResource();
        }
        releaseTone();
    }

    private void releaseTone() {
        // Stops and releases the shared player, then sets it to null so playTone builds a new one
        // next time.
        if (sPlayerManager != null) {
            sPlayerManager.stop();
            sPlayerManager.release();
            sPlayerManager = null;
        }
    }

    public String getLivePushUrl() {
        return mLivePushUrl;
    }

    private String mLivePushUrl;
    private boolean mRetweetUserVideo;

    public boolean isRetweetUserVideo() {
        return mRetweetUserVideo;
    }

    @Override
    public void finish() {
        // Releases the wake lock, the tones and the stored round id on every call. The superclass
        // finish runs only while a call screen is attached.
        if (mPowerUtils != null) {
            mPowerUtils.handleWakeLock(false);
        }
        releaseTone();
        clearRoundId();
        if (isOneVsOneActivity()) {
            super.finish();
        }
    }

    private void clearRoundId() {
        // Clears only the handler and preference copies. mRoundId is kept for statistics that run
        // after a call ends.
        getWebSocketHandler().setRoundId(0);
        PreferenceUtils.instance().removeKey(ONE_VS_ONE_ROUND_ID);
    }

    //********************************************** lifecycle end**************************************************/

    ///***************heartBeat start***********************************************************/

    private Runnable mSendCallHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendDialRequest(LiveDialRequestMessage.HEART_BEAT);
            postDelayed(this, HEART_BEAT_INTERVAL);
        }
    };
    /**
     * Runs when no dial response arrived in time. A user gets an anchor-offline toast, and then
     * the call screen closes.
     */
    private Runnable mCloseOnTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isOneVsOneActivity()) {
                if (!isAnchor()) {
                    ToastUtil.Short(R.string.live_one_vs_one_anthor_is_offline);
                }
                mActivity.doClose();
            }
        }
    };

    /**
     * mCallDuration is taken from positive durations in dial responses. mCallTime is reset each
     * time ringing starts.
     */
    private long mCallDuration;
    private long mCallTime = System.currentTimeMillis();

    @Override
    public void onConnect() {
        // Anchor and acceptor together send ANCHOR_DIAL. Exactly one of the two sends RECONNECT.
        // Neither sends DIAL, unless a stored round id exists; that id is then restored onto the
        // handler and RECONNECT is sent. Nothing is sent once the state is OVER, but the heartbeat
        // is still rescheduled.
        int dialType = LiveDialRequestMessage.DIAL;
        if (isAnchor && isAcceptor) {// 接听聊天
            dialType = LiveDialRequestMessage.ANCHOR_DIAL;
        } else if (isAnchor || isAcceptor) {// 重连
            dialType = LiveDialRequestMessage.RECONNECT;
        } else {
            if (PreferenceUtils.instance().contains(ONE_VS_ONE_ROUND_ID)) {
                getWebSocketHandler().setRoundId(PreferenceUtils.instance().getLong(ONE_VS_ONE_ROUND_ID, 0));
                dialType = LiveDialRequestMessage.RECONNECT;
            }
        }
        if (mCallStatus != CallStatus.OVER) {
            sendDialRequest(dialType);
        }
        removeDelayed(mSendCallHeartBeatRunnable);
        postDelayed(mSendCallHeartBeatRunnable, HEART_BEAT_INTERVAL);
    }

    @Override
    public void onDisconnect(int code, String reason) {
        super.onDisconnect(code, reason);
        removeDelayed(mSendCallHeartBeatRunnable);
        // Clears the acceptor flag so the next onConnect of a plain user picks DIAL or RECONNECT
        // from the stored round id.
        isAcceptor = false;
    }

    @Override
    public void onError(Throwable exception) {
        super.onError(exception);
        removeDelayed(mSendCallHeartBeatRunnable);
    }
    //********************************************** heartBeat end**************************************************/

    public boolean isVideoCallType() {
        return mCallType == CallType.VIDEO;
    }

    /**
     * The round now ringing or on call (0 when none), as dial requests send it.
     */
    public long getRoundId() {
        return getWebSocketHandler().getRoundId();
    }
    /**
     * Volatile so that writes from message handling are visible to other threads. The heartbeat
     * branch compares it with the server's status number.
     */
    private volatile int mCallStatus = CallStatus.IDLE;
    //********************************************** statics start**************************************************/
    private boolean isCallFromAnchor;

    private void statDial() {
        if (isOneVsOneActivity()) {
            // Reports the dial with this side counted as the caller when it is not the acceptor.
            OvoStatHelper.statOvoDial(!isAcceptor, mActivity.getEntrance(), getOppositeUser(), getCallRole());
        }
    }

    public boolean isFreeCardCall() {
        // Logs the free-card count and then reports a free call when the count is above zero.
        StatServiceHelper.d("websocket", "isFreeCardCall: mFreeCardCount = %d", mFreeCardCount);
        return mFreeCardCount > 0;
    }

    public boolean isAllowFreeCardCall() {
        // Only an anchor screen can allow free-card calls, so any other screen or none gives
        // false.
        return mActivity instanceof OneVsOneAnchorActivity && ((OneVsOneAnchorActivity) mActivity).isAllowFreeCardCall();
    }

    //********************************************** statics end**************************************************/

    private interface CallStatus {
        /**
         * The numeric values matter: the heartbeat compares them with the server's status, and
         * statEvent logs them.
         */
        int IDLE = 0;
        int WAITING = 1;
        int RINGING = 2;//拨打/响铃
        int CALLING = 3;//连麦通话
        int OVER = 4;//结束
    }

    /**
     * getCallTypeText maps VIDEO to "video" and any other value to "audio".
     */
    public interface CallType {
        int VIDEO = 1;// 视频通话
        int AUDIO = 2;// 音频通话
    }

    public void resetStatOvoReject() {
        // Allows the next statOvoReject call to report again.
        this.mHasStatOvoReject = false;
    }

    private void statOvoReject(boolean isMeCancel, String reason) {
        // A second call is skipped until resetStatOvoReject runs. The reason and the seconds since
        // ringing started go out on the same accepted-call statistic, together with the free-card
        // flag.
        if (mHasStatOvoReject) {
            StatServiceHelper.d("websocket", "statOvoReject: mHasStatOvoReject is true, return");
            return;
        }
        String entrance = mActivity.getEntrance();
        float duration = (System.currentTimeMillis() - mCallTime) * 1.0f / 1000;
        OvoStatHelper.statOvoAccepted(isMeCancel, entrance, mRoundId, getCallRole(), duration, getOppositeUser(), isFreeCardCall(), reason);
        mHasStatOvoReject = true;
    }
}
