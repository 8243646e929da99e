/*
 * Runs a live room screen. initView builds the views and presenters, and joinRoom starts the room
 * presenter's lookup. The room presenter then calls back onRoomLoaded, onRoomFailed and onMessage.
 * Each message passes first through the registered presenters and is then handled by type: enter
 * animation, balance, red envelope result, room close, or a barrage line. Comments and gifts go
 * out through the same presenter's socket. leaveRoom runs its work once, from the close button or
 * onDestroy; onDestroy also detaches presenters and clears the shared living-screen reference.
 */
package qsbk.app.live.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveBalanceMessage;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRobRedEnvelopesResultMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LivePresenter;
import qsbk.app.live.presenter.LiveRoomPresenter;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.presenter.PkPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.utils.BlackUtils;
import qsbk.app.live.utils.PowerUtils;
import qsbk.app.live.utils.ReportUtils;
import qsbk.app.live.widget.barrage.BarrageAnimLayout;
import qsbk.app.live.widget.barrage.UserEnterAnimView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.redenvelopes.RedEnvelopesResultDialog;

/**
 * Base of the live room screens: the room's anchor and id, its socket and what arrives on it, the
 * room's views, and stopping the room when another live screen takes over.
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity implements WebInterface, LiveMessageListener,
        GiftBox.GiftBoxListener {
    /**
     * Neither this nor the red envelope presenter is in mMessagePresenters, so neither receives
     * socket messages through onMessage.
     */
    public PkPresenter mPkPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;

    /**
     * Set from the room answer; null until then, and an answer without a live object keeps the
     * earlier one.
     */
    public CommonVideo mLive;
    public ViewGroup llLiving;
    public ViewGroup flLayoutContent;
    public View llAction;
    public BarrageAnimLayout mBarrageAnimLayout;
    protected UserEnterAnimView mUserEnterAnimView;
    protected GiftBox mGiftBox;
    /**
     * The gift picked in the panel; reset to null each time the panel opens, so sending without a
     * new pick does nothing.
     */
    private GiftData mCurrentGift;
    public int mScreenHeight;

    protected LiveRoomPresenter mRoomPresenter;
    protected LiveActivityPresenter mLiveActivityPresenter;
    protected GamePresenter mGamePresenter;
    /** The presenters that take the room's messages before the screen, in order. */
    protected final List<LivePresenter> mMessagePresenters = new ArrayList<>();
    private Plugin mWebPlugin;
    protected PowerUtils mPowerUtils;
    protected SimpleDraweeView ivAvatar;
    protected TextView tvName;
    protected TextView tvTitle;
    protected TextView tvVisitors;
    protected EditText etComment;
    /**
     * Lets leaveRoom disconnect and release the wake lock only once, even when both the close
     * button and onDestroy call it.
     */
    private boolean isStopped;

    public User getLiveUser() {
        // Null until a room is loaded; the room presenter's lookup check depends on this when no
        // room id is known.
        return mLive != null ? mLive.author : null;
    }

    public long getRoomId() {
        LiveRoom room = mRoomPresenter != null ? mRoomPresenter.getLiveRoom() : null;
        // Prefers the socket room's positive id, then the loaded live's room_id, else 0. Example:
        // roomID 0 with mLive.room_id 55 gives 55.
        return room != null && room.roomID > 0 ? room.roomID : mLive != null ? mLive.room_id : 0;
    }

    @Override
    protected void initView() {
        mScreenHeight = WindowUtils.getScreenHeight();
        flLayoutContent = findViewById(R.id.fl_layout_content);
        llLiving = findViewById(R.id.ll_living);
        llAction = findViewById(R.id.ll_action);
        mBarrageAnimLayout = findViewById(R.id.barrage_layout);
        mUserEnterAnimView = findViewById(R.id.user_enter_anim_view);
        // The screen is the animation view's listener, so avatar taps there reach
        // onAnimAvatarClick.
        mUserEnterAnimView.setLiveMessageListener(this);
        mGiftBox = findViewById(R.id.gift_box);
        mGiftBox.setGiftBoxListener(this);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvTitle = findViewById(R.id.tv_title);
        tvVisitors = findViewById(R.id.tv_visitors);
        etComment = findViewById(R.id.et_comment);
        findViewById(R.id.iv_close).setOnClickListener(v -> setStopLive());
        findViewById(R.id.btn_send).setOnClickListener(v -> sendComment());
        // Presenters are built after the views because the room presenter calls back into this
        // screen's views.
        mRoomPresenter = new LiveRoomPresenter(this);
        mPkPresenter = new PkPresenter(this);
        mRedEnvelopesPresenter = new RedEnvelopesPresenter(this);
        mLiveActivityPresenter = new LiveActivityPresenter(this);
        mGamePresenter = new GamePresenter(this);
        // Insertion order sets priority: the game presenter sees each message before the activity
        // presenter, and the first to claim it stops the rest.
        mMessagePresenters.add(mGamePresenter);
        mMessagePresenters.add(mLiveActivityPresenter);
        mPowerUtils = new PowerUtils(this);
    }

    /**
     * Joins the room's socket: by the room id, or by the anchor when the id is not known yet.
     */
    protected void joinRoom(long roomId) {
        // Each call starts from a fresh LiveRoom. With roomId 0, the lookup falls back to the
        // anchor, so mLive must hold one by the time the posted lookup runs.
        mRoomPresenter.initWebSocket(new LiveRoom(roomId));
    }

    /**
     * The room as the server gave it, before its socket connects.
     */
    public void onRoomLoaded(CommonVideo live, BaseResponse response) {
        // A missing live object keeps the current mLive, so the views still show what was known.
        if (live != null) {
            mLive = live;
        }
        showRoom();
        // Registers this screen as the living one; onDestroy clears it only if it still points
        // here.
        LiveHelper.setLivingActivity(this);
        // Activities are optional in the answer; without them, the activity presenter is left as
        // it is.
        List<qsbk.app.core.model.Activity> activities = response.getListResponse("activities", new TypeToken<List<qsbk.app.core.model.Activity>>() { });
        if (activities != null) {
            mLiveActivityPresenter.showActivity(activities);
        }
    }

    public void onRoomFailed(int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.Short(msg);
        }
    }

    protected void showRoom() {
        User anchor = getLiveUser();
        if (anchor != null) {
            // An empty avatar URL leaves the current image in place.
            if (!TextUtils.isEmpty(anchor.headurl)) {
                ivAvatar.setImageURI(Uri.parse(anchor.headurl));
            }
            tvName.setText(anchor.getName());
        }
        if (mLive != null) {
            tvTitle.setText(mLive.content);
            // Example: visitors_count 120 shows as 120 followed by the online text.
            tvVisitors.setText(mLive.visitors_count + getString(R.string.user_info_online));
        }
    }

    /**
     * A message of the room's socket.
     */
    public void onMessage(LiveMessage message) {
        for (LivePresenter presenter : mMessagePresenters) {
            // A presenter returning true consumes the message, and none of the checks below run.
            if (presenter.filterMessage(message)) {
                return;
            }
        }
        // Enter messages with an animation id of 0 or less fall through and may appear as barrage
        // text.
        if (message instanceof LiveEnterMessage && ((LiveEnterMessage) message).getEnterAnimId() > 0) {
            mUserEnterAnimView.addEnterMessage((LiveEnterMessage) message);
            return;
        }
        if (message instanceof LiveBalanceMessage) {
            LiveBalanceMessage balance = (LiveBalanceMessage) message;
            // The balance is stored for later price checks, such as the one in doSendGift, and
            // shown in the gift box.
            AppUtils.getInstance().getUserInfoProvider().setBalance(balance.getBalance(), balance.getPackageCoin());
            mGiftBox.setBalanceView(balance.getBalance(), balance.getPackageCoin());
            return;
        }
        if (message instanceof LiveRobRedEnvelopesResultMessage) {
            LiveRobRedEnvelopesResultMessage result = (LiveRobRedEnvelopesResultMessage) message;
            // The envelope id is recorded whatever the coin count, even for a miss with 0 coins.
            LiveHelper.setRobedRedEnvelopes(result.getRedEnvelopesId());
            new RedEnvelopesResultDialog(this, result).show();
            return;
        }
        // Close is checked after the typed cases, so only a message of none of those types reaches
        // onLiveClosed.
        if (message.getMessageType() == LiveMessage.TYPE_CLOSE) {
            onLiveClosed(message);
            return;
        }
        CharSequence content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            String name = message.getUserName();
            // Shows the sender's name and the text as "name: text", or the text alone when the
            // name is empty; messages without content add nothing.
            mBarrageAnimLayout.addBarrage(TextUtils.isEmpty(name) ? content : name + ": " + content);
        }
    }

    /**
     * The anchor closed the room.
     */
    protected void onLiveClosed(LiveMessage message) {
        // By default only shows the close text; the socket stays open until leaveRoom.
        mBarrageAnimLayout.addBarrage(message.getContent());
    }

    protected void sendComment() {
        // Blank or whitespace-only input sends nothing and leaves the field as it is.
        String text = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mRoomPresenter.sendMessage(LiveMessage.createCommentMessage(UserInfoProviderHelper.getUserOriginId(), text,
                UserInfoProviderHelper.getUser(), 0));
        // Cleared right after handing the message over, even when the presenter could not send it.
        etComment.setText("");
    }

    /**
     * Keeps a small enter animation above the room's messages when a game pushes them up.
     */
    public void dynamicUpdateEnterAnimLocation() {
        View scroll = findViewById(R.id.fl_scroll);
        // fl_scroll must have margin layout params for this cast. Example: a bottom margin of 50
        // px puts the small animation at dp2Px(200) plus 50 px.
        mUserEnterAnimView.updateSmallAnimBottomMargin(WindowUtils.dp2Px(200) + ((ViewGroup.MarginLayoutParams) scroll.getLayoutParams()).bottomMargin);
    }

    /**
     * A user of the room was tapped: block or report them.
     */
    @Override
    public void onAnimAvatarClick(final User user) {
        // Ignored while the screen is finishing, so no dialog opens over a closing window.
        if (user == null || isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle(user.getName())
                .setItems(new String[]{getString(R.string.blacklist_add), getString(R.string.live_report)}, (dialog, which) -> {
                    // Index 0 is the blacklist item and any other index the report item, following
                    // the array order.
                    if (which == 0) {
                        BlackUtils.doBlack(this, user);
                    } else {
                        ReportUtils.doReport(this, user);
                    }
                })
                .setNegativeButton(R.string.setting_cancel, null).show();
    }

    public void onAutoAdjustChatRoomHeight() {
    }

    public boolean isInPkMode() {
        // Counts as PK mode only during the punishment time set through setPunish.
        return mPkPresenter != null && mPkPresenter.pkInPunish();
    }

    /**
     * The balance is short: a dialog whose button opens the recharge screen.
     */
    public void showToPayDialog() {
        // The positive button runs this screen's toPayActivity rather than the presenter's
        // recharge route; cancel does nothing.
        new PayPresenter(this).showToPayDialog(R.string.live_balance_not_enough, R.string.live_charge, v -> toPayActivity(), null, "live");
    }

    /**
     * Opens a game of the room (the "next" action of a room link).
     */
    public void doGameOption(long gameId) {
        // Shows the running game view again when the same game is live; another id or no live game
        // adds a new view.
        if (mGamePresenter.isGameLive() && mGamePresenter.getGameId() == gameId) {
            mGamePresenter.showGameView();
        } else {
            mGamePresenter.addGameView(gameId, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the gift box first, then the game content, and only then the screen.
        if (mGiftBox.isShowing()) {
            mGiftBox.hide();
            return;
        }
        if (mGamePresenter.isGameContentVisible()) {
            mGamePresenter.hideGameView(false);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Opens the gift panel (signed-in users).
     */
    public void doGift() {
        // Users who are not signed in are sent to login with request code 1001, and the panel
        // stays closed.
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            AppUtils.getInstance().getUserInfoProvider().toLogin(this, 1001);
            return;
        }
        mCurrentGift = null;
        mGiftBox.initGiftView();
        mGiftBox.show();
    }

    @Override
    public void onGiftItemClick(GiftData giftData) {
        mCurrentGift = giftData;
    }

    /**
     * Sends the chosen gift to the anchor through the room, or asks to recharge when the balance is short.
     */
    @Override
    public void doSendGift() {
        User anchor = getLiveUser();
        if (mCurrentGift == null || anchor == null) {
            return;
        }
        // Example: balance 50 and gift price 100 open the pay dialog, and nothing is sent.
        if (AppUtils.getInstance().getUserInfoProvider().getBalance() < mCurrentGift.pr) {
            showToPayDialog();
            return;
        }
        // The last argument is 0 when the gift box uses diamonds and 1 otherwise.
        mRoomPresenter.sendMessage(LiveMessage.createGiftMessage(UserInfoProviderHelper.getUserOriginId(), mCurrentGift.gd,
                anchor.getOrigin(), anchor.getOriginId(), mGiftBox.isUsingDiamond() ? 0L : 1L));
        // The panel hides once the message is handed to the presenter, whether or not the socket
        // sent it.
        mGiftBox.hide();
    }

    @Override
    public void toPayActivity() {
        AppUtils.getInstance().getUserInfoProvider().toPay(this, 0);
    }

    public void doShare() {
        if (mLive == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // An unknown anchor leaves the name empty in the share text.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.live_share_text, getLiveUser() != null ? getLiveUser().getName() : "", mLive.content));
        startActivity(Intent.createChooser(intent, null));
    }

    public void doFollowAnchor() {
        final User anchor = getLiveUser();
        // With no anchor or no signed-in user, nothing is requested and nothing is shown.
        if (anchor == null || !UserInfoProviderHelper.get().isLogin()) {
            return;
        }
        NetRequest.getInstance().post(UrlConstants.USER_FOLLOW_NEW, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("f_source", anchor.getOriginStr());
                params.put("f_uid", anchor.getOriginIdStr());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Marks the anchor object itself, so anything holding the same User sees it as
                // followed.
                anchor.is_follow = true;
                ToastUtil.Short(R.string.live_follow_success);
            }
        });
    }

    /**
     * Stops this room's stream because another live screen starts, or the user leaves.
     */
    public void setStopLive() {
        // Leaves first so the socket close counts as deliberate, then finishes; the later
        // onDestroy call to leaveRoom returns early.
        leaveRoom();
        finish();
    }

    protected void leaveRoom() {
        if (isStopped) {
            return;
        }
        isStopped = true;
        // disconnect marks the close as the user's, so the resulting drop triggers no reconnect.
        mRoomPresenter.disconnect();
        mPowerUtils.handleWakeLock(false);
    }

    @Override
    public void startActivityForResult(Plugin plugin, Intent intent, int requestCode) {
        // Remembers the plugin so the result of this start comes back through onActivityResult.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, goes to the last remembered plugin.
        if (mWebPlugin != null) {
            mWebPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Leaves before detaching, so disconnect runs while the room presenter is still hooked to
        // its handler.
        leaveRoom();
        for (LivePresenter presenter : mMessagePresenters) {
            presenter.detachActivity();
        }
        // Clears the shared reference only if no other screen has replaced it.
        if (LiveHelper.getLivingActivity() == this) {
            LiveHelper.setLivingActivity(null);
        }
        // Detaching the room presenter also cancels its pending lookup and reconnect tasks.
        mRoomPresenter.detachActivity();
        mUserEnterAnimView.releaseResource();
        super.onDestroy();
    }
}
