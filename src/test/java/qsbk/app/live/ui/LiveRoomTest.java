/*
 * Robolectric tests of the live viewing screen, each starting the in-process backend and entering
 * a room through watch. Room events are pushed with RoomEndpoints.running.send as JSON whose "t"
 * field selects the kind: chat, enter, end, balance, pushed page or rob result. The screen's
 * reaction is then checked on its views, dialogs, toasts, started intents or the backend's state.
 * The two tests that sign a user in undo it in finally blocks. payDialogOpensTheRecharge and
 * downloadEnterEffects are package or public static so the game and market tests reuse them.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import backend.RoomEndpoints;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.GiftResHelper;
import qsbk.app.core.utils.GiftResSync;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveRedEnvelopesRecord;
import qsbk.app.live.ui.bag.MarketActivity;
import qsbk.app.live.ui.bag.MarketTest;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.widget.redenvelopes.RedEnvelopesResultDialog;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.pay.RechargeActivity;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    /**
     * Builds the room from a CommonVideo carrying only the room id, passed under the DATA extra.
     * It returns only after the presenter reports connected and the backend's open count for that
     * room has grown past the count taken before setup. This way the wait is met by this
     * activity's connection and not an earlier one.
     */
    private static ActivityController<LivePullActivity> watch(long roomId) throws Exception {
        CommonVideo live = new CommonVideo();
        live.room_id = roomId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePullActivity.class)
                .putExtra(ARouterConstants.Param.Common.DATA, live);
        int open = RoomEndpoints.running.open(roomId);
        ActivityController<LivePullActivity> controller = Robolectric.buildActivity(LivePullActivity.class, intent).setup();
        Backend.waitFor(() -> controller.get().mRoomPresenter.isConnected() && RoomEndpoints.running.open(roomId) > open);
        return controller;
    }

    /**
     * Joins the text of each direct child of the barrage layout, one per line. Each child is cast
     * to TextView, so a child of another type would throw ClassCastException.
     */
    private static String texts(View barrage) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ((android.view.ViewGroup) barrage).getChildCount(); i++) {
            sb.append(((TextView) ((android.view.ViewGroup) barrage).getChildAt(i)).getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void watchingShowsTheRoomAndItsMessagesAndClosingLeavesIt() throws Exception {
        Backend.startForApp();
        ActivityController<LivePullActivity> controller = watch(1001);
        LivePullActivity room = controller.get();
        // Title and anchor name come from the backend's data for room 1001.
        assertEquals("晚上好，来聊天2", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("阿杰", ((TextView) room.findViewById(R.id.tv_name)).getText().toString());
        // While watching, the room is registered as the living activity and holds a wake lock;
        // leaving must release both.
        assertSame(room, LiveHelper.getLivingActivity());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A type 1 message carries the chat text in "c" and the sender in "u"; the barrage shows
        // it as "name: text".
        RoomEndpoints.running.send(1001, new JSONObject("{\"t\":1,\"m\":{\"c\":\"hello\",\"u\":{\"name\":\"Bella\"}}}"));
        Backend.waitFor(() -> texts(room.mBarrageAnimLayout).contains("Bella: hello"));
        assertTrue(texts(room.mBarrageAnimLayout).contains("Bella: hello"));

        room.findViewById(R.id.iv_close).performClick();
        // The close click finishes the activity at once, but the disconnect happens later, hence
        // the wait.
        assertTrue(room.isFinishing());
        Backend.waitFor(() -> !room.mRoomPresenter.isConnected());
        assertTrue(!room.mRoomPresenter.isConnected());
        assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause().stop().destroy();
        // The living-activity registration is cleared only once the activity is destroyed, not
        // when it finishes.
        assertNull(LiveHelper.getLivingActivity());
    }

    @Test
    public void aBannerOfTheRoomOpensItsPageAndClosesAndAPushedPageOpensFullScreen() throws Exception {
        Backend backend = Backend.startForApp();
        ActivityController<LivePullActivity> controller = watch(1001);
        LivePullActivity room = controller.get();
        // fl_activities holds the room's banners loaded from the backend. Each banner has an image
        // that opens its page and a close view that removes it.
        android.view.ViewGroup banners = room.findViewById(R.id.fl_activities);
        Backend.waitFor(() -> banners.getChildCount() > 0);
        View banner = banners.getChildAt(0);
        banner.findViewById(R.id.image).performClick();
        Intent page = shadowOf(room).getNextStartedActivity();
        assertEquals(FullScreenWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(backend.url() + "/web/activity1.html", page.getStringExtra(FullScreenWebActivity.KEY_URL));
        banner.findViewById(R.id.close).performClick();
        assertEquals(0, banners.getChildCount());

        // A type 61 message pushes a page. "url" opens in FullScreenWebActivity, and "time" (5)
        // arrives as the KEY_SHOW_TIME long extra.
        RoomEndpoints.running.send(1001, new JSONObject().put("t", 61).put("m", new JSONObject().put("url", backend.url() + "/web/a.html").put("time", 5)));
        Backend.waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent it returns, and the banner's intent was
        // already taken. So this one is the pushed page.
        page = shadowOf(room).getNextStartedActivity();
        assertEquals(backend.url() + "/web/a.html", page.getStringExtra(FullScreenWebActivity.KEY_URL));
        assertEquals(5, page.getLongExtra(FullScreenWebActivity.KEY_SHOW_TIME, 0));
        controller.pause().stop().destroy();
    }

    /** Room roomId ends: its recommended rooms, their list laid out. */
    private static RecyclerView recommendedAfterTheEnd(LivePullActivity room, long roomId) throws Exception {
        // A type 12 message ends the room. The list is then waited on until it has items, and laid
        // out so its rows can be reached as child views.
        RoomEndpoints.running.send(roomId, new JSONObject("{\"t\":12,\"m\":{\"m\":\"The live has ended\"}}"));
        RecyclerView list = room.findViewById(R.id.rv_recommend);
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        LiveBroadcastTest.layOut(list);
        return list;
    }

    @Test
    public void aClosedRoomRecommendsOthersAndOpeningOneClosesIt() throws Exception {
        Backend.startForApp();
        ActivityController<LivePullActivity> controller = watch(1003);
        LivePullActivity room = controller.get();
        RecyclerView list = recommendedAfterTheEnd(room, 1003);
        // ll_ended is the end panel that is shown together with the recommendations.
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_ended).getVisibility());

        // Tapping a recommended row starts the viewer for that room and finishes the ended one.
        // The started intent carries another CommonVideo under the same DATA extra.
        list.getChildAt(0).performClick();
        Backend.waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
        Intent next = shadowOf(room).getNextStartedActivity();
        CommonVideo opened = (CommonVideo) next.getSerializableExtra(ARouterConstants.Param.Common.DATA);
        assertTrue(opened.room_id != 1003);
        assertTrue(room.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aRecommendedRoomWithoutAnAnchorIsBlankAndOpensNothing() throws Exception {
        Backend.startForApp();
        ActivityController<LivePullActivity> controller = watch(1003);
        LivePullActivity room = controller.get();
        RecyclerView list = recommendedAfterTheEnd(room, 1003);
        // the rows are bound again once the first room has lost its anchor
        List<CommonVideo> recommends = ReflectionHelpers.getField(room, "mRecommends");
        recommends.get(0).author = null;
        list.getAdapter().notifyDataSetChanged();
        LiveBroadcastTest.layOut(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // A row whose room has no author is bound INVISIBLE. Clicking it starts nothing and keeps
        // the room open.
        assertEquals(View.INVISIBLE, row.getVisibility());
        row.performClick();
        assertNull(shadowOf(room).getNextStartedActivity());
        assertTrue(!room.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void aTopRightBannerShownAfterAPkWithoutBannersKeepsItsPlace() throws Exception {
        Backend backend = Backend.startForApp();
        ActivityController<LivePullActivity> controller = watch(1001);
        LivePullActivity room = controller.get();
        android.view.ViewGroup banners = room.findViewById(R.id.fl_activities);
        Backend.waitFor(() -> banners.getChildCount() > 0);
        // The loaded banner is closed first, so no top-right banner is up during the PK
        // adjust/reset pair.
        banners.getChildAt(0).findViewById(R.id.close).performClick();
        // a PK starts and ends while no top-right banner is up
        room.mLiveActivityPresenter.adjustPkActivityPosition();
        room.mLiveActivityPresenter.resetPkActivityPosition();
        qsbk.app.core.model.Activity top = new qsbk.app.core.model.Activity();
        top.pic_url = backend.url() + "/static/activity/1.png";
        top.position = "top-right";
        top.w = top.h = 0.2;
        top.y = 0.12;
        // A banner shown afterwards must get exactly the top margin its own getFrameLayoutParams
        // computes for the screen size. That proves the adjust/reset left no shift behind.
        room.mLiveActivityPresenter.showActivity(List.of(top));
        assertEquals(top.getFrameLayoutParams(WindowUtils.getScreenWidth(), WindowUtils.getScreenExactHeight()).topMargin,
                ((FrameLayout.LayoutParams) banners.getChildAt(0).getLayoutParams()).topMargin);
        controller.pause().stop().destroy();
    }

    /** The room's "balance short" dialog is up; its button opens the recharge screen, which answers unpaid. */
    static void payDialogOpensTheRecharge(LiveBaseActivity room) throws Exception {
        // Waits for the "pay_dialog" fragment and then takes the latest dialog as a platform
        // AlertDialog. It checks the balance-not-enough title and presses the positive button,
        // which must start RechargeActivity.
        Backend.waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("pay_dialog") != null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.live_balance_not_enough), shadowOf(dialog).getTitle().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
        Intent pay = shadowOf(room).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), pay.getComponent().getClassName());
        // The recharge activity is built and set up without any payment, so its result code stays
        // RESULT_CANCELED.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(Robolectric.buildActivity(RechargeActivity.class, pay).setup().get()).getResultCode());
    }

    /** Loads the live config and downloads its gift resources, as the home screen does, until enter effect 8 is in. */
    public static void downloadEnterEffects() throws Exception {
        // Registers the cache root with 1<<20 (1,048,576) blocks in total, free and available, so
        // a free-space check there finds room for the downloads.
        ShadowStatFs.registerStats(CachePath.getRootPath(), 1 << 20, 1 << 20, 1 << 20);
        // One-element array so the callback lambda can set a flag that the wait reads.
        boolean[] updated = {false};
        ConfigInfoUtil.instance().setUpdateConfigCallback(() -> updated[0] = true);
        ConfigInfoUtil.instance().updateConfigInfo(true);
        Backend.waitFor(() -> updated[0]);
        // The callback is cleared so later config updates do not write into this test's flag.
        ConfigInfoUtil.instance().setUpdateConfigCallback(null);
        GiftResSync.buildDownloadTask();
        // Both enter_7 and enter_8 must be downloaded before the helper returns.
        Backend.waitFor(() -> GiftResHelper.instance().isGiftResDownloaded("enter_7") && GiftResHelper.instance().isGiftResDownloaded("enter_8"));
    }

    private static void signIn(Backend backend) throws Exception {
        // The "users" map is created if absent. Token "room-token" maps to id 42, the same id
        // given to the local user, so the app and the backend agree on who is signed in.
        if (!backend.state.has("users")) backend.state.put("users", new JSONObject());
        backend.state.getJSONObject("users").put("room-token", new JSONObject().put("id", 42));
        PreferenceUtils.instance().putString("login_token", "room-token");
        User me = new User();
        me.id = 42;
        me.origin = 1;
        me.origin_id = 42;
        AppUtils.getInstance().getUserInfoProvider().setUser(me);
    }

    private static void signOut(Backend backend) throws Exception {
        PreferenceUtils.instance().putString("login_token", null);
        AppUtils.getInstance().getUserInfoProvider().setUser(null);
        // Removes the token and user 42's blacklist entry, which the enter-effect test adds. It
        // expects the backend state to have an "im" object.
        backend.state.getJSONObject("users").remove("room-token");
        if (backend.state.getJSONObject("im").has("blacklist")) backend.state.getJSONObject("im").getJSONObject("blacklist").remove("42");
    }

    private static void pick(int item) {
        // Clicks list item item in the latest AppCompat list dialog, passing a null view and the
        // index as id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    @Test
    public void anEnterEffectPlaysWithItsUserWhoCanBeBlockedAndTheAnchorReported() throws Exception {
        Backend backend = Backend.startForApp();
        signIn(backend);
        try {
            downloadEnterEffects();
            ActivityController<LivePullActivity> controller = watch(1001);
            LivePullActivity room = controller.get();
            // A type 2 enter message for user 5000 named "Lu" with "ld2" 8, matching enter effect
            // 8 that downloadEnterEffects waits for. While the effect plays, the view reports not
            // available.
            RoomEndpoints.running.send(1001, new JSONObject("{\"t\":2,\"i\":5000,\"m\":{\"m\":\"came in\",\"u\":{\"i\":5000,\"s\":1,\"name\":\"Lu\",\"ld2\":8}}}"));
            Backend.waitFor(() -> !room.mUserEnterAnimView.isAvailable());
            assertTrue(!room.mUserEnterAnimView.isAvailable());

            // a tap on the user in the effect: block them
            room.mUserEnterAnimView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
            pick(0);
            ShadowLooper.idleMainLooper();
            DialogFragment confirm = (DialogFragment) room.getSupportFragmentManager().getFragments().get(0);
            ((android.app.AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Backend.waitFor(() -> "已拉黑".equals(ShadowToast.getTextOfLatestToast()));
            // listed by the name the backend knows for that origin id
            assertEquals("小鹿", backend.state.getJSONObject("im").getJSONObject("blacklist").getJSONArray("42").getJSONObject(0).getString("name"));

            // the effect ends after its 50 frames at 25 fps and the next may play
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            // The view must be both idle and without a queued effect, so a later enter message
            // could play at once.
            assertTrue(room.mUserEnterAnimView.isAvailableAndEmpty());

            // a tap on the anchor: report them
            room.findViewById(R.id.iv_avatar).performClick();
            // The anchor's menu takes two picks: item 1, then item 0 of the list that follows,
            // whose reason appears in the "Reported" toast.
            pick(1);
            pick(0);
            Backend.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Reported"));
            assertEquals("Reported: 色情低俗", ShadowToast.getTextOfLatestToast());
            controller.pause().stop().destroy();
        } finally {
            signOut(backend);
        }
    }

    @Test
    public void aRobResultShowsTheAmountAndTheRecordsOrTheMiss() throws Exception {
        Backend.startForApp();
        ActivityController<LivePullActivity> controller = watch(1001);
        // A type 81 message with id 77 and c 20 shows the result dialog with 20 diamonds and marks
        // envelope 77 as robbed.
        RoomEndpoints.running.send(1001, new JSONObject("{\"t\":81,\"m\":{\"id\":77,\"c\":20}}"));
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedEnvelopesResultDialog);
        RedEnvelopesResultDialog dialog = (RedEnvelopesResultDialog) ShadowDialog.getLatestDialog();
        assertEquals("20", ((TextView) dialog.findViewById(R.id.tv_diamond)).getText().toString());
        assertTrue(LiveHelper.isRobedRedEnvelopes(77));
        // "View others" loads the records from the backend; the seeded envelope has 3 of 5 taken.
        dialog.findViewById(R.id.btn_view_others).performClick();
        RefreshRecyclerView<?> records = dialog.findViewById(R.id.recyclerview);
        Backend.waitFor(() -> records.getItems().size() == 3);
        assertEquals("已领取3/5个", ((TextView) dialog.findViewById(R.id.tv_size)).getText().toString());
        assertEquals(3, records.getItems().size());
        // the robbers are seeded people, shown by their names
        assertEquals("糖糖", ((LiveRedEnvelopesRecord) records.getItems().get(0)).user.name);

        // c 0 means the rob missed. The wait is for a dialog other than the first, and that new
        // dialog shows its failed panel.
        RoomEndpoints.running.send(1001, new JSONObject("{\"t\":81,\"m\":{\"id\":78,\"c\":0}}"));
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        View failed = ShadowDialog.getLatestDialog().findViewById(R.id.ll_failed);
        assertEquals(View.VISIBLE, failed.getVisibility());
        controller.pause().stop().destroy();
    }

    private static View find(View view, String text) {
        // Depth-first search by text prefix: the view itself is checked before its children, in
        // child order, and the first match wins. It returns null if nothing matches. The prefix
        // match lets "余额" reach the full balance line.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aSignedInUsersGiftPanelShowsTheirBalanceThatGiftsAndTheMarketChargeAndRechargeAnswersUnpaid() throws Exception {
        Backend backend = Backend.startForApp();
        // Seeds user "1001" with balance 1000 and package_coin 50. Signing in as "tester" through
        // the login screen lands on this record, as the final balance check on tester shows.
        JSONObject tester = backend.user("1001").put("balance", 1000).put("package_coin", 50);
        ActionBarLoginActivity login = Robolectric.buildActivity(ActionBarLoginActivity.class).setup().get();
        ((EditText) login.findViewById(qsbk.app.R.id.login_name)).setText("tester");
        ((EditText) login.findViewById(qsbk.app.R.id.login_password)).setText("123456");
        login.findViewById(qsbk.app.R.id.login_submit).performClick();
        Backend.waitFor(login::isFinishing);
        try {
            // Same config refresh as in downloadEnterEffects, without downloading gift resources.
            boolean[] updated = {false};
            ConfigInfoUtil.instance().setUpdateConfigCallback(() -> updated[0] = true);
            ConfigInfoUtil.instance().updateConfigInfo(true);
            Backend.waitFor(() -> updated[0]);
            ConfigInfoUtil.instance().setUpdateConfigCallback(null);
            ActivityController<LivePullActivity> controller = watch(1001);
            LivePullActivity room = controller.get();

            // the room's gift link opens the panel with the balance the room sent on entering
            ARouter.getInstance().build(Uri.parse("qsbk://app/live/detail?next=giftlist")).navigation();
            Backend.waitFor(() -> room.mGiftBox.isShowing() && find(room.mGiftBox, "余额: 1000钻") != null);
            assertEquals("余额: 1000钻  背包: 50", ((TextView) find(room.mGiftBox, "余额")).getText().toString());
            find(room.mGiftBox, "Rose").performClick();
            find(room.mGiftBox, "发送").performClick();
            Backend.waitFor(() -> texts(room.mBarrageAnimLayout).contains("tester: 送出 Rose"));
            assertTrue(texts(room.mBarrageAnimLayout).contains("tester: 送出 Rose"));
            assertTrue(!room.mGiftBox.isShowing());
            // Sending Rose takes the balance from 1000 to 999, so that gift costs 1.
            Backend.waitFor(() -> AppUtils.getInstance().getUserInfoProvider().getBalance() == 999);
            // a follow of the anchor from the room is the one the live list's swipe reads
            ARouter.getInstance().build(Uri.parse("qsbk://app/live/detail?next=follow")).navigation();
            Backend.waitFor(() -> room.getString(R.string.live_follow_success).equals(ShadowToast.getTextOfLatestToast()));

            // a gift above the balance the room last sent asks to recharge
            RoomEndpoints.running.send(1001, new JSONObject("{\"t\":14,\"m\":{\"b\":50,\"p\":50}}"));
            Backend.waitFor(() -> AppUtils.getInstance().getUserInfoProvider().getBalance() == 50);
            find(room.mGiftBox, "Rocket").performClick();
            find(room.mGiftBox, "发送").performClick();
            payDialogOpensTheRecharge(room);
            RoomEndpoints.running.send(1001, new JSONObject("{\"t\":14,\"m\":{\"b\":999,\"p\":50}}"));
            Backend.waitFor(() -> AppUtils.getInstance().getUserInfoProvider().getBalance() == 999);

            // doGift reopens the panel, whose recharge button must start RechargeActivity.
            room.doGift();
            find(room.mGiftBox, "充值").performClick();
            Backend.waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
            Intent pay = shadowOf(room).getNextStartedActivity();
            assertEquals(RechargeActivity.class.getName(), pay.getComponent().getClassName());
            assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(Robolectric.buildActivity(RechargeActivity.class, pay).setup().get()).getResultCode());
            controller.pause().stop().destroy();
            LiveHelper.clearSwitchLives();
            // The switch list is reloaded after the follow above, so its first live is the
            // followed anchor, origin id 5001.
            LiveHelper.loadSwitchLives();
            Backend.waitFor(() -> LiveHelper.getLive(0, false) != null);
            assertEquals(5001, LiveHelper.getLive(0, false).author.getOriginId());

            // the market charges the same balance
            MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
            MarketTest.button(MarketTest.tab(market, 1), 0).performClick();
            MarketTest.confirm(market);
            // Buying row 0 of market tab 1 takes the balance from 999 to 699, a price of 300. The
            // backend's record shows the same balance.
            Backend.waitFor(() -> AppUtils.getInstance().getUserInfoProvider().getBalance() == 699);
            assertEquals(699, tester.getLong("balance"));
        } finally {
            PreferenceUtils.instance().putString("login_token", null);
            AppUtils.getInstance().getUserInfoProvider().setUser(null);
            // Empties tester's follows so the follow made here does not carry into other tests.
            tester.put("follows", new org.json.JSONArray());
        }
    }
}
