/*
 * Robolectric tests of one-to-one video calls: the app's user and anchor screens talk to the
 * OvoEndpoints of the Backend replacement over their own websocket, and the test plays the other
 * side through a second OkHttp websocket. login runs before each test, signing in tester (origin
 * id 1001) with a balance of 1000 and granting camera, audio and storage permissions; close
 * finishes the built screen, disconnects the handler's socket and the peer socket, waits for the
 * endpoints to go idle and clears the saved round. Messages to the peer collect in mPeerMessages:
 * peerGets waits for a type-122 message of a given status, peerGetsType for any given type, and
 * peerDials sends type-121 messages as Lily. connectedCall chains anchor online, dial, ring and
 * accept.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import backend.Backend;
import backend.OvoEndpoints;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.GiftResHelper;
import qsbk.app.core.utils.GiftResSync;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.live.R;
import qsbk.app.live.presenter.OneVsOneWebSocketPresenter;
import qsbk.app.live.ui.LiveRoomTest;
import qsbk.app.live.websocket.OneVsOneWebSocketHandler;
import qsbk.app.live.widget.gift.LargeGiftLayout;
import qsbk.app.me.profile.AuthActivity;
import qsbk.app.me.profile.UserDetailActivity;
import qsbk.app.ye.videotools.live.MediaPublisher;

/**
 * A call from the user screen to an anchor played by a second socket of the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class OneVsOneCallTest {
    /**
     * Filled on OkHttp's listener thread and drained on the test thread; polling removes messages,
     * so one read by a wait is gone for the next.
     */
    private final LinkedBlockingQueue<JSONObject> mPeerMessages = new LinkedBlockingQueue<>();
    /**
     * The latest peer socket; peerOnline replaces it and close cancels it.
     */
    private WebSocket mPeer;
    /**
     * Set by every helper or test that builds a call screen, so close can finish and destroy it.
     */
    private ActivityController<? extends OneVsOneActivity> mController;
    private Backend mBackend;

    private static void login(long id, long originId, String name, String token) throws Exception {
        User user = new User();
        user.id = id;
        user.origin = 1;
        user.origin_id = originId;
        user.name = name;
        // The avatar url comes from the backend's user entry with "$server" replaced by the
        // running backend's url.
        user.headurl = Backend.running().user(String.valueOf(originId)).getString("headurl").replace("$server", Backend.running().url());
        AppUtils.getInstance().getUserInfoProvider().setUser(user);
        // Requests carry this token, which the backend resolves to the user.
        PreferenceUtils.instance().putString("login_token", token);
    }

    @Before
    public void login() throws Exception {
        mBackend = Backend.startForApp();
        login(101, 1001, "tester", "tom-token");
        // The backend holds the balance; tests lower it and calls charge against it.
        tom().put("balance", 1000);
        // Granted up front so the call screens can use the camera and microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() throws Exception {
        if (mController != null) {
            // finish before destroy, so the screen ends the way a closing user would before its
            // lifecycle is run down.
            mController.get().finish();
            mController.pause().stop().destroy();
        }
        OneVsOneWebSocketHandler.create(true).disconnect();
        if (mPeer != null) mPeer.cancel();
        // The assertion makes a connection left open by this test fail here instead of disturbing
        // the next test.
        Backend.waitFor(OvoEndpoints::idle);
        assertTrue(OvoEndpoints.idle());
        // a call torn down here before its end reached this side keeps its round for a resume; the next test starts anew
        PreferenceUtils.instance().removeKey(OneVsOneWebSocketPresenter.ONE_VS_ONE_ROUND_ID);
    }

    /** The anchor Lily (room 12001) online on her own socket. */
    private void anchorOnline() throws Exception {
        peerOnline(2001);
    }

    /** A socket in Lily's room (12001) for the person of this origin id. */
    private void peerOnline(long originId) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", "12001");
        params.put("encoding", "text");
        params.put("source", "1");
        params.put("source_id", String.valueOf(originId));
        // The socket url gets its parameters signed by convertParams with the live salt, like the
        // app's own connection.
        String url = NetRequest.convertParams("ws://" + OvoEndpoints.sHost + "/access1v1", params, 0, NetRequest.LIVE_SALT);
        // A one-element array serves as a flag the listener can set from OkHttp's thread.
        final boolean[] open = new boolean[1];
        mPeer = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                open[0] = true;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
                    // Text that is not JSON is dropped.
                    mPeerMessages.add(new JSONObject(text));
                } catch (Exception ignored) {
                }
            }
        });
        Backend.waitFor(() -> open[0]);
    }

    private JSONObject peerGets(int status) throws Exception {
        JSONObject[] found = new JSONObject[1];
        Backend.waitFor(() -> {
            // Messages that do not match are polled and discarded, so an earlier status left in
            // the queue is lost once a later status is waited for.
            for (JSONObject m; (m = mPeerMessages.poll()) != null; ) {
                if (m.optInt("t") == 122 && m.optJSONObject("m").optInt("status") == status) {
                    found[0] = m.optJSONObject("m");
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The next message of type t the peer gets (its content). */
    private JSONObject peerGetsType(int t) throws Exception {
        JSONObject[] found = new JSONObject[1];
        Backend.waitFor(() -> {
            // Stops at the first match, leaving later messages queued for the next wait.
            for (JSONObject m; found[0] == null && (m = mPeerMessages.poll()) != null; ) {
                if (m.optInt("t") == t) found[0] = m.optJSONObject("m");
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The backend's user tester (origin id 1001), who holds his balance and follows. */
    private JSONObject tom() throws Exception {
        return mBackend.user("1001");
    }

    /** The user's call to Lily, taken by her. */
    private OneVsOneUserActivity connectedCall() throws Exception {
        anchorOnline();
        OneVsOneUserActivity activity = callLily();
        // Status 2 is the ring offered to Lily; her type-3 dial accepts it. The status-3 message
        // is left queued for callers to read.
        peerGets(2);
        peerDials(3);
        Backend.waitFor(() -> activity.mWebSocketPresenter.isOnCall());
        assertTrue(activity.mWebSocketPresenter.isOnCall());
        return activity;
    }

    private void peerDials(int type) {
        // Sent as Lily (sender 201); the tests send type 3 to accept and type 2 to hang up.
        mPeer.send("{\"t\":121,\"i\":201,\"m\":{\"type\":" + type + "}}");
    }

    private OneVsOneUserActivity callLily() {
        // The call target built by hand: room 12001, Lily as author (id 201, origin id 2001) at a
        // price of 30.
        OneVsOne lily = new OneVsOne(12001);
        lily.author = new User();
        lily.author.id = 201;
        lily.author.origin = 1;
        lily.author.origin_id = 2001;
        lily.author.name = "Lily";
        lily.price = 30;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneVsOneUserActivity.class)
                .putExtra("data", lily).putExtra("type", 1).putExtra("from", "1v1");
        ActivityController<OneVsOneUserActivity> controller = Robolectric.buildActivity(OneVsOneUserActivity.class, intent).setup();
        // Stored for close.
        mController = controller;
        return controller.get();
    }

    @Test
    public void dialRingsTheAnchorAcceptConnectsBothAndHangUpEndsItForBoth() throws Exception {
        anchorOnline();
        OneVsOneUserActivity activity = callLily();

        // The ring's offer names the caller.
        JSONObject offered = peerGets(2);
        assertEquals("tester", offered.getString("userName"));
        assertTrue(activity.mWebSocketPresenter.isRing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_hand_off).getVisibility());

        peerDials(3);
        JSONObject connected = peerGets(3);
        Backend.waitFor(() -> activity.mWebSocketPresenter.isOnCall());
        assertTrue(activity.mWebSocketPresenter.isOnCall());
        // The channel is "ovo_" plus the round id, and the screen's own config uses the same name.
        assertEquals("ovo_" + connected.getLong("roundId"), connected.getString("channel"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_call_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_call_action).getVisibility());
        assertEquals("ovo_" + connected.getLong("roundId"), activity.config().mChannel);

        // Lily hangs up: the peer gets status 5 and the user screen shows the grade dialog.
        peerDials(2);
        peerGets(5);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OneVsOneGradeDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OneVsOneGradeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.mWebSocketPresenter.isRingingOrCalling());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_call_info).getVisibility());
    }

    @Test
    public void aCallOnAGoodLineShowsAGoodNetwork() throws Exception {
        OneVsOneUserActivity activity = connectedCall();
        // A second RTC engine joins as uid 2001, Lily, on the channel from the status-3 message
        // connectedCall left queued, so the call's network quality can show.
        io.agora.rtc.RtcEngine lily = io.agora.rtc.RtcEngine.create(activity, "", new io.agora.rtc.IRtcEngineEventHandler() {
        });
        lily.joinChannel(null, peerGets(3).getString("channel"), null, 2001);
        TextView quality = activity.findViewById(R.id.tv_network_quality);
        Backend.waitFor(() -> quality.getVisibility() == View.VISIBLE);
        assertEquals("网络极好", quality.getText().toString());
        lily.leaveChannel();
        // The call is hung up so close finds the endpoints idle.
        peerDials(2);
        peerGets(5);
    }

    @Test
    public void aRoomAnswerWithAPlainWebsocketPrefixIsCalledOverPlainWebsocket() throws Exception {
        // The private endpoints map is read through reflection to keep the original room handler.
        java.util.Map<String, Backend.Endpoint> endpoints = ReflectionHelpers.getField(mBackend, "endpoints");
        String path = java.net.URI.create(UrlConstants.LIVE_ROOM_ONE_VS_ONE).getPath();
        Backend.Endpoint room = endpoints.get(path);
        mBackend.on(path, call -> {
            JSONObject answer = room.answer(call);
            return answer.put("srvIP", "ws://" + answer.getString("srvIP"));
        });
        try {
            connectedCall();
        } finally {
            // The original handler is put back before the hang-up, even when the call failed.
            mBackend.on(path, room);
        }
        peerDials(2);
        peerGets(5);
    }

    @Test
    public void aUsersCallKeepsItsRoundToResumeItAfterADrop() throws Exception {
        OneVsOneUserActivity activity = connectedCall();
        // The running round id is saved in preferences, where a later resume can find it.
        assertEquals(activity.mWebSocketPresenter.getRoundId(), PreferenceUtils.instance().getLong(OneVsOneWebSocketPresenter.ONE_VS_ONE_ROUND_ID, 0));
        peerDials(2);
        peerGets(5);
    }

    @Test
    public void theNextAnchorCountdownStartsAtTheSecondsTheServerGives() throws Exception {
        JSONObject ovo = mBackend.state.getJSONObject("ovo");
        // The countdown's start in seconds; the finally sets it back to 10.
        ovo.put("popup_ts", 20);
        try {
            anchorOnline();
            // No intent extras: the screen starts by browsing recommended anchors.
            ActivityController<OneVsOneUserActivity> controller = Robolectric.buildActivity(OneVsOneUserActivity.class).setup();
            mController = controller;
            OneVsOneUserActivity activity = controller.get();
            Backend.waitFor(() -> activity.mOneVsOne != null);
            java.util.List<String> shown = new java.util.ArrayList<>();
            ((TextView) activity.findViewById(R.id.tv_count_down)).addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    shown.add(s.toString());
                }

                @Override
                public void afterTextChanged(android.text.Editable s) {
                }
            });
            activity.findViewById(R.id.btn_exchange).performClick();
            Backend.waitFor(() -> shown.contains("20"));
            assertTrue(shown.contains("20"));
        } finally {
            ovo.put("popup_ts", 10);
        }
    }

    @Test
    public void aResumeOfARoundThatIsGoneClearsTheSavedRound() throws Exception {
        // A saved round 99 that the backend does not know.
        PreferenceUtils.instance().putLong(OneVsOneWebSocketPresenter.ONE_VS_ONE_ROUND_ID, 99);
        callLily();
        // Opening a call screen tries to resume the saved round; the backend's refusal makes the
        // app remove the key.
        Backend.waitFor(() -> !PreferenceUtils.instance().contains(OneVsOneWebSocketPresenter.ONE_VS_ONE_ROUND_ID));
        assertFalse(PreferenceUtils.instance().contains(OneVsOneWebSocketPresenter.ONE_VS_ONE_ROUND_ID));
    }

    @Test
    public void dialToAnAnchorWithoutSocketIsRefusedAndTheScreenCloses() throws Exception {
        // Without anchorOnline Lily has no socket, so the dial is refused.
        OneVsOneUserActivity activity = callLily();

        Backend.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.showedToast("对方不在线"));
    }

    /** Lily, with the privilege, goes online and waits for calls. */
    private OneVsOneAnchorActivity anchorWaitingForCalls() throws Exception {
        login(201, 2001, "Lily", "lily-token");
        // Privilege 1 lets the anchor go online; the privilege-0 test is sent to the apply page
        // instead.
        OneVsOneHelper.updatePrivilege(1);
        ActivityController<OneVsOneAnchorActivity> controller = Robolectric.buildActivity(OneVsOneAnchorActivity.class).setup();
        mController = controller;
        OneVsOneAnchorActivity activity = controller.get();
        // The start tips come from a request; the start button is pressed only after they show.
        Backend.waitFor(() -> "Be online and wait for calls".contentEquals(((TextView) activity.findViewById(R.id.tv_start_tips)).getText()));
        activity.findViewById(R.id.btn_start).performClick();
        // Online means the dial status shows and the anchor's socket is connected.
        Backend.waitFor(() -> activity.findViewById(R.id.tv_dial_status).getVisibility() == View.VISIBLE && activity.mWebSocketPresenter.isConnected());
        return activity;
    }

    @Test
    public void anchorGoesOnlineStartsPushingAndTakesACall() throws Exception {
        OneVsOneAnchorActivity activity = anchorWaitingForCalls();
        assertEquals(12001, OneVsOneHelper.getRoomId());
        // The backend marks Lily online and streaming once she presses start.
        JSONObject lily = mBackend.state.getJSONObject("ovo").getJSONArray("anchors").getJSONObject(0);
        assertTrue(lily.getBoolean("online") && lily.getBoolean("streaming"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_anchor_data).getVisibility());

        peerOnline(1001);
        // A dial from the user's side, sender 101 with callType 1; the peer socket stands in for
        // tester.
        mPeer.send("{\"t\":121,\"i\":101,\"m\":{\"type\":1,\"callType\":1}}");
        peerGets(3);
        Backend.waitFor(() -> activity.mWebSocketPresenter.isOnCall());
        assertTrue(activity.mWebSocketPresenter.isOnCall());
        // Her push stream stops once the call begins.
        assertFalse(lily.getBoolean("streaming"));

        View otherCamera = activity.findViewById(R.id.live_ovo_aty_iv_menu_other_camera);
        // Before the user's video joins, tapping the other camera only tells her the user's camera
        // is off.
        otherCamera.performClick();
        assertTrue(ShadowToast.showedToast("用户已关闭摄像头"));
        io.agora.rtc.RtcEngine tom = io.agora.rtc.RtcEngine.create(activity, "", new io.agora.rtc.IRtcEngineEventHandler() {
        });
        // An RTC engine joins the channel as uid 1001, tester, so the screen sees the user's
        // camera open.
        tom.joinChannel(null, activity.config().mChannel, null, 1001);
        Backend.waitFor(() -> activity.mMicPresenter.mUserCameraOpen);
        // Now the tap turns the user's video off: the button is selected and the avatar preview
        // shows in its place.
        otherCamera.performClick();
        assertTrue(otherCamera.isSelected());
        assertEquals(activity.getString(R.string.live_ovo_switch_other_camera_off), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_avatar_preview).getVisibility());
        tom.leaveChannel();

        peerDials(2);
        peerGets(5);
        // After the grade dialog she is back on the start screen and still online.
        endGrade();
        // back on the start screen, still online: the next call rings her
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_cover).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_dial_status).getVisibility());
        mPeer.send("{\"t\":121,\"i\":101,\"m\":{\"type\":1,\"callType\":1}}");
        // A second dial rings her: status 1 reaches the caller and the accept button shows.
        peerGets(1);
        Backend.waitFor(() -> activity.mWebSocketPresenter.isRing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_accept).getVisibility());
    }

    @Test
    public void aPushRetryPendingWhenTheAnchorLeavesTheWaitingScreenIsDropped() throws Exception {
        OneVsOneAnchorActivity activity = anchorWaitingForCalls();

        // The private publisher is fetched through reflection and its error listener is fired with
        // error 5, which leaves a push retry pending.
        MediaPublisher publisher = ReflectionHelpers.getField(activity, "mPublisher");
        ((MediaPublisher.OnErrorListener) ReflectionHelpers.getField(publisher, "mErrorListener")).onError(publisher, 0, 5);
        // Closing the waiting screen hides the dial status and must drop the retry.
        activity.findViewById(R.id.btn_close).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_dial_status).getVisibility());
        // Two seconds of main-looper time let a retry run; the publisher is still null, so none
        // rebuilt it.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(ReflectionHelpers.getField(activity, "mPublisher"));
    }

    /** Closes the grade dialog shown after a call, as its user would. */
    private static void endGrade() throws Exception {
        // The dialog shows only after the call-end message reaches the screen, hence the wait.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OneVsOneGradeDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Idling runs the dismissal's callbacks before the test reads the screen.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void anchorWithoutThePrivilegeIsShownWhereToApply() throws Exception {
        login(201, 2001, "Lily", "lily-token");
        // Privilege 0: pressing start opens the privilege page instead of going online.
        OneVsOneHelper.updatePrivilege(0);
        ActivityController<OneVsOneAnchorActivity> controller = Robolectric.buildActivity(OneVsOneAnchorActivity.class).setup();
        mController = controller;
        OneVsOneAnchorActivity activity = controller.get();
        Backend.waitFor(() -> "Be online and wait for calls".contentEquals(((TextView) activity.findViewById(R.id.tv_start_tips)).getText()));

        activity.findViewById(R.id.btn_start).performClick();
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<OneVsOnePrivilegeActivity> page = Robolectric.buildActivity(OneVsOnePrivilegeActivity.class, intent).setup();
        assertEquals("Apply for the one-to-one privilege", ((TextView) page.get().findViewById(R.id.tv_content)).getText().toString());
        page.get().findViewById(R.id.btn_apply).performClick();
        // The apply button opens the backend's privilege web page.
        assertEquals(mBackend.url() + "/web/ovo_privilege.html", shadowOf(page.get()).getNextStartedActivity().getStringExtra("url"));
        page.pause().stop().destroy();
    }

    @Test
    public void browseShowsTheRecommendedAnchorAndStartCallsHer() throws Exception {
        anchorOnline();
        // Built without an intent: the screen loads the recommended anchor into mOneVsOne.
        ActivityController<OneVsOneUserActivity> controller = Robolectric.buildActivity(OneVsOneUserActivity.class).setup();
        mController = controller;
        OneVsOneUserActivity activity = controller.get();
        Backend.waitFor(() -> activity.mOneVsOne != null);
        assertEquals("Lily", activity.mOneVsOne.author.name);
        assertEquals("Lily", ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_bottom_bar).getVisibility());

        // The anchor's info row opens her user page.
        activity.findViewById(R.id.ll_user_info).performClick();
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<UserDetailActivity> page = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals("Lily", ((TextView) page.get().findViewById(R.id.tv_name)).getText().toString());
        page.pause().stop().destroy();

        // Start dials the shown anchor, and the ring's offer reaches Lily.
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals("tester", peerGets(2).getString("userName"));
        assertTrue(activity.mWebSocketPresenter.isRing());

        peerDials(3);
        Backend.waitFor(() -> activity.mWebSocketPresenter.isOnCall());
        peerDials(2);
        peerGets(5);
        endGrade();
        // A call started from browsing returns to browsing after the grade: the screen stays, the
        // bottom bar shows and the socket is closed.
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_bottom_bar).getVisibility());
        assertFalse(activity.mWebSocketPresenter.isConnected());

        // a call hung up while it rings: back to browsing a second later
        activity.findViewById(R.id.btn_start).performClick();
        peerGets(2);
        // Hanging up while it rings sends status 4 to Lily.
        activity.findViewById(R.id.btn_hand_off).performClick();
        peerGets(4);
        // One second of main-looper time brings the screen back to browsing.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_bottom_bar).getVisibility());
    }

    @Test
    public void invitedUserAcceptsTheAnchorsCallAndLeavesAfterIt() throws Exception {
        anchorOnline();
        // Lily invites tester (userId 1001, userSource 1) with a type-5 message; the backend
        // answers her with status 9.
        mPeer.send("{\"t\":121,\"i\":201,\"m\":{\"type\":5,\"userId\":1001,\"userSource\":1,\"callType\":1}}");
        peerGets(9);
        // An invitation intent carries only the room id, as a string.
        Intent invitation = new Intent(RuntimeEnvironment.getApplication(), OneVsOneUserActivity.class).putExtra("id", "12001");
        ActivityController<OneVsOneUserActivity> controller = Robolectric.buildActivity(OneVsOneUserActivity.class, invitation).setup();
        mController = controller;
        OneVsOneUserActivity activity = controller.get();
        Backend.waitFor(() -> activity.mWebSocketPresenter.isRing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_accept).getVisibility());
        // The ringing screen names the anchor who invited.
        assertEquals("Lily", activity.mWebSocketPresenter.getAnchor().name);

        activity.findViewById(R.id.btn_accept).performClick();
        peerGets(3);
        Backend.waitFor(() -> activity.mWebSocketPresenter.isOnCall());
        peerDials(2);
        peerGets(5);
        endGrade();
        // Unlike a call started by browsing, the invited screen finishes after the grade.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCallThatNeedsTheRealNameAsksForItAndOpensTheAuthPage() throws Exception {
        JSONObject lily = mBackend.state.getJSONObject("ovo").getJSONArray("anchors").getJSONObject(0);
        // Lily's entry requires real-name verification; removed again in the finally.
        lily.put("auth_required", true);
        try {
            anchorOnline();
            OneVsOneUserActivity activity = callLily();
            // Waits for an alert dialog that is showing with the verification message.
            Backend.waitFor(() -> {
                android.app.Dialog latest = ShadowDialog.getLatestDialog();
                View message = latest instanceof android.app.AlertDialog && latest.isShowing() ? latest.findViewById(android.R.id.message) : null;
                return message instanceof TextView && "视频聊天需要先完成实名认证".contentEquals(((TextView) message).getText());
            });
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("视频聊天需要先完成实名认证", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            // the route goes through ARouter's interceptors on their own thread; leaving may open the main screen first
            String[] started = new String[1];
            Backend.waitFor(() -> {
                // Intents are drained until the auth screen turns up, skipping any other screen
                // started first.
                for (Intent next; started[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    if (AuthActivity.class.getName().equals(next.getComponent().getClassName())) started[0] = AuthActivity.class.getName();
                }
                return AuthActivity.class.getName().equals(started[0]);
            });
            assertEquals(AuthActivity.class.getName(), started[0]);
            assertTrue(activity.isFinishing());
        } finally {
            lily.remove("auth_required");
        }
    }

    @Test
    public void anUnansweredRingClosesAfterItsTimeAndTellsTheAnchor() throws Exception {
        anchorOnline();
        OneVsOneUserActivity activity = callLily();
        JSONObject offered = peerGets(2);
        // The round id must exist before the clock jumps, so the timeout applies to this round.
        Backend.waitFor(() -> activity.mWebSocketPresenter.getRoundId() > 0);
        // the ring's time and 5 s more pass at once, so no heartbeat answer comes in between
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(offered.getLong("duration") + 5));
        // Running the looper fires the ring's timeout at once.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.live_one_vs_one_anthor_is_offline), ShadowToast.getTextOfLatestToast());
        // Lily gets status 4 with the hung-up alert.
        assertEquals("对方已挂断", peerGets(4).getString("alert"));
    }

    @Test
    public void chatLineGoesToThePeerAndBackAndAnEmptyOneIsNotSent() throws Exception {
        anchorOnline();
        OneVsOneUserActivity activity = callLily();
        peerGets(2);
        peerDials(3);
        Backend.waitFor(() -> activity.mWebSocketPresenter.isOnCall());

        android.widget.EditText input = activity.findViewById(R.id.live_ovo_et_chat);
        // Whitespace-only input is refused with a toast and nothing is sent.
        input.setText("  ");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        assertEquals(activity.getString(R.string.empty_input), ShadowToast.getTextOfLatestToast());

        // The line break is sent as a space: "hello there" reaches Lily as a type-1 message.
        input.setText("hello\nthere");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        JSONObject[] line = new JSONObject[1];
        Backend.waitFor(() -> {
            for (JSONObject m; (m = mPeerMessages.poll()) != null; ) {
                if (m.optInt("t") == 1) line[0] = m.optJSONObject("m");
            }
            return line[0] != null;
        });
        assertEquals("hello there", line[0].getString("c"));
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.live_ovo_aty_ctv_chat);
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The sent line shows once in the call's chat and the input is cleared.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("", input.getText().toString());
        peerDials(2);
        peerGets(5);
    }

    /** Picks the Rocket (gift 2) in the call's gift panel and sends it; the anchor gets it. */
    private void sendRocket(OneVsOneUserActivity activity) throws Exception {
        activity.findViewById(R.id.live_ovo_aty_iv_menu_gift).performClick();
        qsbk.app.live.widget.gift.GiftBox box = activity.findViewById(R.id.gift_box);
        // The gift list loads by request; at least 2 entries are needed so the second one can be
        // picked.
        Backend.waitFor(() -> box.getGifts().size() > 1);
        assertTrue(box.isShowing());
        // The first child of the box's first child is the gift grid; its second cell is the
        // Rocket, gift 2.
        android.view.ViewGroup grid = (android.view.ViewGroup) ((android.view.ViewGroup) box.getChildAt(0)).getChildAt(0);
        grid.getChildAt(1).performClick();
        ((android.view.ViewGroup) box.getChildAt(1)).getChildAt(2).performClick();
        // Lily gets a type-6 message whose gift id is 2.
        assertEquals(2, peerGetsType(6).getJSONObject("g").getLong("i"));
    }

    @Test
    public void aGiftIsChargedRelayedAndShown() throws Exception {
        // the Rocket's animation is not downloaded yet (an earlier test's file is gone)
        String downloaded = GiftResHelper.instance().getGiftResPath(GiftResSync.ALPHA_VIDEO_PREFIX + 2);
        // The Rocket's cached animation is deleted so the first send shows no full-screen
        // animation.
        if (downloaded != null) new java.io.File(downloaded).delete();
        OneVsOneUserActivity activity = connectedCall();
        // Connecting charges the first minute at price 30: 1000 becomes 970.
        Backend.waitFor(() -> AppUtils.getInstance().getUserInfoProvider().getBalance() == 970);
        assertEquals(970, tom().getLong("balance"));

        sendRocket(activity);
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.live_ovo_aty_ctv_chat);
        // The Rocket costs 100: 970 becomes 870, and the gift shows once in the chat.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1 && AppUtils.getInstance().getUserInfoProvider().getBalance() == 870);
        assertEquals(870, tom().getLong("balance"));
        assertEquals(1, list.getAdapter().getItemCount());
        // without its full-screen animation: an ordinary gift
        LargeGiftLayout large = activity.findViewById(R.id.large_gift_anim);
        // The gift is shown in gift_anim only; the large layout stays hidden.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.gift_anim)).getChildCount());
        assertEquals(View.GONE, large.getVisibility());

        // once the gift resources are downloaded, it plays over the screen until its animation ends
        LiveRoomTest.downloadEnterEffects();
        Backend.waitFor(() -> GiftResHelper.instance().isGiftResDownloaded(GiftResSync.ALPHA_VIDEO_PREFIX + 2));
        sendRocket(activity);
        Backend.waitFor(() -> large.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, large.getVisibility());
        // Three seconds of main-looper time let the animation end, after which the layout hides.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, large.getVisibility());

        peerDials(2);
        peerGets(5);
    }

    @Test
    public void aBalanceShortOfTheNextMinuteShowsTheAlertWhoseCountdownEndsTheCall() throws Exception {
        // A balance of 40 pays the first minute of 30, leaving 10, less than the next minute, so
        // the call ends with status 5.
        tom().put("balance", 40);
        anchorOnline();
        OneVsOneUserActivity activity = callLily();
        peerGets(2);
        peerDials(3);
        peerGets(5);
        TextView alert = activity.findViewById(R.id.tv_balance_alert_content);
        // the peer may hear the end before the alert reaches this screen
        Backend.waitFor(() -> alert.getText().length() > 0);
        assertEquals("余额不足，请尽快充值", alert.getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals(10, AppUtils.getInstance().getUserInfoProvider().getBalance());
    }

    @Test
    public void aDialShortOfBalanceOpensThePayDialogAndTheUnpaidRechargeClosesTheCall() throws Exception {
        // A balance of 10 is below the price of 30, so the dial opens the pay dialog first.
        tom().put("balance", 10);
        anchorOnline();
        OneVsOneUserActivity activity = callLily();
        Backend.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("pay_dialog") != null);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.live_balance_not_sufficient), shadowOf(dialog).getTitle().toString());
        // Confirming opens RechargeActivity for result with request code 30001.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(qsbk.app.pay.RechargeActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(30001, pay.requestCode);
        ActivityController<qsbk.app.pay.RechargeActivity> recharge = Robolectric.buildActivity(qsbk.app.pay.RechargeActivity.class, pay.intent).setup();
        // Leaving the recharge screen by back sets RESULT_CANCELED.
        recharge.get().onBackPressed();
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(recharge.get()).getResultCode());
        recharge.pause().stop().destroy();

        // Handing the cancelled result back to the call screen closes it.
        shadowOf(activity).receiveResult(pay.intent, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheEffectLicenceTheBeautyPanelIsNotBuilt() throws Exception {
        login(201, 2001, "Lily", "lily-token");
        OneVsOneHelper.updatePrivilege(1);
        ActivityController<OneVsOneAnchorActivity> controller = Robolectric.buildActivity(OneVsOneAnchorActivity.class).setup();
        mController = controller;
        OneVsOneAnchorActivity activity = controller.get();
        // Fires the camera view's surface-ready callback at 720×1280; without the effect licence
        // this shows the beauty-unavailable dialog instead of building the effect fragment.
        activity.getCameraView().getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 720, 1280);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("美颜功能暂时无法使用", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("effect") == null);
    }

    @Test
    public void menuAndCameraControlsChangeTheScreenAndTheCallState() throws Exception {
        // Camera 0 faces back and camera 1 front, so switching has two cameras to move between.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo(), front = new android.hardware.Camera.CameraInfo();
        front.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
        OneVsOneUserActivity activity = connectedCall();

        // The menu button shows the container with mute, speaker and camera controls.
        activity.findViewById(R.id.live_ovo_aty_iv_menus).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_menu).getVisibility());
        // Muting changes the label and clears mAudioOpen.
        activity.findViewById(R.id.iv_mute).performClick();
        assertEquals(activity.getString(R.string.live_mphone_off), ((TextView) activity.findViewById(R.id.tv_mute)).getText().toString());
        assertFalse(activity.mAudioOpen);
        activity.findViewById(R.id.iv_speaker).performClick();
        assertTrue(activity.findViewById(R.id.iv_speaker).isSelected());

        TextView camera = activity.findViewById(R.id.btn_close_camera);
        // The camera starts closed; switching then only shows the open-camera hint.
        assertFalse(activity.mCameraOpen);
        activity.findViewById(R.id.iv_switch_camera).performClick();
        assertEquals(activity.getString(R.string.live_camera_open_hint), ShadowToast.getTextOfLatestToast());
        // Opening the camera uses the front one first; the switch below moves it to the back.
        camera.performClick();
        assertEquals("关闭摄像头", camera.getText().toString());
        assertTrue(activity.mCameraOpen);
        assertEquals(android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT, activity.mCamera.getCameraFacing());
        activity.findViewById(R.id.iv_switch_camera).performClick();
        assertEquals(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, activity.mCamera.getCameraFacing());
        // A second tap closes the camera again and restores the label.
        camera.performClick();
        assertEquals("打开摄像头", camera.getText().toString());
        assertFalse(activity.mCameraOpen);
        peerDials(2);
        peerGets(5);
    }

    @Test
    public void aGameAskedInACallGoesThroughTheRelayAndItsAnswerIsShown() throws Exception {
        OneVsOneUserActivity activity = connectedCall();
        activity.findViewById(R.id.live_ovo_aty_iv_menu_game).performClick();
        // The game menu opens a popup window; picking true words sends a type-124 message and
        // closes the popup.
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_true_words).performClick();
        assertEquals(qsbk.app.live.model.LiveOVOGameRequestMessage.TRUE_WORDS, peerGetsType(124).getInt("g"));
        assertFalse(popup.isShowing());
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.live_ovo_aty_ctv_chat);
        // The game request shows once in the call's chat.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        peerDials(2);
        peerGets(5);
    }

    @Test
    public void thePeerCardFollowsTheAnchorAndAReportIsRecorded() throws Exception {
        anchorOnline();
        OneVsOneUserActivity activity = callLily();
        peerGets(2);
        TextView follow = activity.findViewById(R.id.tv_follow);
        // The peer card's tips come from a request; the ring is answered by nothing here.
        Backend.waitFor(() -> "Free tonight\nLikes films".contentEquals(((TextView) activity.findViewById(R.id.tv_tips)).getText()));
        assertEquals("Lily", ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, follow.getVisibility());
        try {
            // Following records Lily's origin id in tester's backend follows and hides the button;
            // the finally removes the follows.
            follow.performClick();
            Backend.waitFor(() -> follow.getVisibility() == View.GONE);
            assertEquals(activity.getString(R.string.live_follow_success), ShadowToast.getTextOfLatestToast());
            assertEquals("[\"2001\"]", tom().getJSONArray("follows").toString());
        } finally {
            tom().remove("follows");
        }

        // The report dialog is built directly from the round id and the peer.
        new OneVsOneReportDialog(activity, activity.mWebSocketPresenter.getRoundId(), activity.getPeer()).show();
        // The second reason is recorded in the backend's reports with Lily as target and tester as
        // sender.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_report_2).performClick();
        Backend.waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.share_report_success)));
        org.json.JSONArray reports = mBackend.state.getJSONObject("ovo").getJSONArray("reports");
        JSONObject report = reports.getJSONObject(reports.length() - 1);
        assertEquals("辱骂骚扰", report.getString("comment"));
        assertEquals("2001", report.getString("to_id"));
        assertEquals(1001, report.getLong("from"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recentAnchorsAreThisSessionsNewestFirstAndATapCallsThatOne() throws Exception {
        anchorOnline();
        JSONObject mia = mBackend.state.getJSONObject("ovo").getJSONArray("anchors").getJSONObject(1);
        // A second anchor, Mia, made available so exchanging has someone to switch to; set back to
        // 0 in the finally.
        mia.put("status", 1);
        try {
            ActivityController<OneVsOneUserActivity> controller = Robolectric.buildActivity(OneVsOneUserActivity.class).setup();
            mController = controller;
            OneVsOneUserActivity activity = controller.get();
            Backend.waitFor(() -> activity.mOneVsOne != null);
            String first = activity.mOneVsOne.author.name;
            activity.findViewById(R.id.btn_exchange).performClick();
            // Exchanging switches the recommended anchor; the wait ends once the name differs.
            Backend.waitFor(() -> !first.equals(activity.mOneVsOne.author.name));

            activity.findViewById(R.id.btn_viewed).performClick();
            androidx.recyclerview.widget.RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
            // The dialog's list is measured and laid out by hand at 1000×2000 so its rows exist as
            // children.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 2000);
            // Both anchors seen this session are listed, the current one first.
            assertEquals(2, list.getChildCount());
            assertEquals(activity.mOneVsOne.author.name, ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
            // Lily is first when she is the current anchor, otherwise second.
            int lily = "Lily".equals(activity.mOneVsOne.author.name) ? 0 : 1;
            assertEquals("Lily", ((TextView) list.getChildAt(lily).findViewById(R.id.tv_name)).getText().toString());
            // The row's call button dials Lily, whose ring names the caller.
            list.getChildAt(lily).findViewById(R.id.btn_call).performClick();
            assertEquals("tester", peerGets(2).getString("userName"));
        } finally {
            mia.put("status", 0);
        }
    }
}
