package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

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
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.live.R;

/**
 * A call from the user screen to an anchor played by a second socket of the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class OneVsOneCallTest {
    private final LinkedBlockingQueue<JSONObject> mPeerMessages = new LinkedBlockingQueue<>();
    private WebSocket mPeer;
    private ActivityController<OneVsOneUserActivity> mController;

    @Before
    public void login() throws Exception {
        Backend.startForApp();
        User tom = new User();
        tom.id = 101;
        tom.origin = 1;
        tom.origin_id = 1001;
        tom.name = "Tom";
        AppUtils.getInstance().getUserInfoProvider().setUser(tom);
        PreferenceUtils.instance().putString("login_token", "tom-token");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        if (mPeer != null) mPeer.cancel();
        if (mController != null) mController.pause().stop().destroy();
    }

    /** The anchor Lily (room 12001) online on her own socket. */
    private void anchorOnline() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", "12001");
        params.put("encoding", "text");
        params.put("source", "1");
        params.put("source_id", "2001");
        String url = NetRequest.convertParams("ws://" + OvoEndpoints.sHost + "/access1v1", params, 0, NetRequest.LIVE_SALT);
        final boolean[] open = new boolean[1];
        mPeer = new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                open[0] = true;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                try {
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

    private void peerDials(int type) {
        mPeer.send("{\"t\":121,\"i\":201,\"m\":{\"type\":" + type + "}}");
    }

    private OneVsOneUserActivity callLily() {
        OneVsOne lily = new OneVsOne(12001);
        lily.author = new User();
        lily.author.id = 201;
        lily.author.origin = 1;
        lily.author.origin_id = 2001;
        lily.author.name = "Lily";
        lily.price = 30;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneVsOneUserActivity.class)
                .putExtra("data", lily).putExtra("type", 1).putExtra("from", "1v1");
        mController = Robolectric.buildActivity(OneVsOneUserActivity.class, intent).setup();
        return mController.get();
    }

    @Test
    public void dialRingsTheAnchorAcceptConnectsBothAndHangUpEndsItForBoth() throws Exception {
        anchorOnline();
        OneVsOneUserActivity activity = callLily();

        JSONObject offered = peerGets(2);
        assertEquals("Tom", offered.getString("userName"));
        assertTrue(activity.mWebSocketPresenter.isRing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_hand_off).getVisibility());

        peerDials(3);
        JSONObject connected = peerGets(3);
        Backend.waitFor(() -> activity.mWebSocketPresenter.isOnCall());
        assertTrue(activity.mWebSocketPresenter.isOnCall());
        assertEquals("ovo_" + connected.getLong("roundId"), connected.getString("channel"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_call_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_call_action).getVisibility());
        assertEquals("ovo_" + connected.getLong("roundId"), activity.rtcEngine().getChannel());

        peerDials(2);
        peerGets(5);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof OneVsOneGradeDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OneVsOneGradeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.mWebSocketPresenter.isRingingOrCalling());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_call_info).getVisibility());
    }

    @Test
    public void dialToAnAnchorWithoutSocketIsRefusedAndTheScreenCloses() throws Exception {
        OneVsOneUserActivity activity = callLily();

        Backend.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals("对方不在线", ShadowToast.getTextOfLatestToast());
    }
}
