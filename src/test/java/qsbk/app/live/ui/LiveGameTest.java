/*
 * Drives a live room under Robolectric against an in-process backend to check the mining game. A
 * type 49 room message opens the game view, digs are charged against the signed-in user's balance,
 * a low balance opens the pay dialog, and back hides the game and sends the close request. The
 * @Before method seeds the user and the balance the assertions start from. The test keeps its
 * activity in the controller field so that @After can tear it down.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import backend.RoomEndpoints;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.live.R;
import qsbk.app.live.widget.game.GameView;

@RunWith(RobolectricTestRunner.class)
public class LiveGameTest {
    /**
     * Backend started for this test; its user record "1001" holds the balance the game charges.
     */
    private Backend backend;
    /**
     * Stays null unless the test builds a room, which is why close checks it first.
     */
    private ActivityController<LivePullActivity> controller;

    @Before
    public void login() throws Exception {
        backend = Backend.startForApp();
        User tom = new User();
        tom.id = 101;
        tom.origin = 1;
        tom.origin_id = 1001;
        tom.name = "Tom";
        AppUtils.getInstance().getUserInfoProvider().setUser(tom);
        PreferenceUtils.instance().putString("login_token", "token-1001");
        // A balance of 1000 is the baseline for the test: a free dig must leave "1000" and a paid
        // one "990".
        backend.user("1001").put("balance", 1000);
    }

    @After
    public void close() {
        // Runs the activity's normal teardown in lifecycle order, so no room outlives the test.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Waits until the mine grid has at least i+1 items and row i has a bound view holder.
     * findViewHolderForAdapterPosition returns null for rows that are not laid out yet. Returns
     * that row's view for clicking.
     */
    private static View cell(GameView game, int i) throws Exception {
        RecyclerView cells = game.findViewById(R.id.mine_items);
        Backend.waitFor(() -> cells.getAdapter().getItemCount() > i && cells.findViewHolderForAdapterPosition(i) != null);
        return cells.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Text of the latest toast, or null if none was shown; dig results and refusals are reported
     * as toasts.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void miningMessageOpensTheGameWhoseDigsArePaidFromTheBalanceAndHidingClosesIt() throws Exception {
        CommonVideo live = new CommonVideo();
        live.room_id = 1002;
        // Open count taken before setup. Waiting for it to grow shows that this activity made its
        // own connection rather than relying on an earlier one.
        int open = RoomEndpoints.running.open(1002);
        controller = Robolectric.buildActivity(LivePullActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LivePullActivity.class).putExtra(ARouterConstants.Param.Common.DATA, live)).setup();
        LivePullActivity room = controller.get();
        Backend.waitFor(() -> room.mRoomPresenter.isConnected() && RoomEndpoints.running.open(1002) > open);
        // A type 49 message with gid 1026 is what makes the room open the game view.
        RoomEndpoints.running.send(1002, new JSONObject("{\"t\":49,\"m\":{\"gid\":1026}}"));
        Backend.waitFor(() -> room.findViewById(R.id.game_view) != null);
        GameView game = room.findViewById(R.id.game_view);
        assertNotNull(game);

        // the first silver dig is free; the balance stays
        cell(game, 0).performClick();
        Backend.waitFor(() -> "Rosex1".equals(toast()));
        assertEquals("Rosex1", toast());
        assertEquals("1000", ((android.widget.TextView) game.findViewById(R.id.tv_balance)).getText().toString());

        // the next one costs 10 after the tips (asked no more); a second tap while it is in flight is refused
        cell(game, 1).performClick();
        // Runs posted main-thread work so the tips dialog exists before it is fetched.
        ShadowLooper.idleMainLooper();
        android.app.Dialog tips = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The third cell is fetched before confirming, so the tap below lands while the second
        // dig's request is still pending.
        View third = cell(game, 2);
        ((android.widget.CheckBox) tips.findViewById(R.id.cb_no_more)).setChecked(true);
        tips.findViewById(R.id.btn_confirm).performClick();
        third.performClick();
        // The tap made while the second dig is in flight is refused with the request_committing
        // toast. Only the second dig is charged: 1000 - 10 = 990.
        assertEquals(room.getString(R.string.request_committing), toast());
        Backend.waitFor(() -> "Starx2".equals(toast()));
        assertEquals("990", ((android.widget.TextView) game.findViewById(R.id.tv_balance)).getText().toString());

        // short of diamonds: the pay dialog
        backend.user("1001").put("balance", 5);
        cell(game, 2).performClick();
        LiveRoomTest.payDialogOpensTheRecharge(room);

        // back hides the game and tells the server
        room.onBackPressed();
        // Advances 400 ms of main-looper time so delayed hide work runs before waiting for the
        // close request.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        Backend.waitFor(() -> backend.last(UrlConstants.GAME_MINING_CLOSE) != null);
        assertNotNull(backend.last(UrlConstants.GAME_MINING_CLOSE));
    }
}
