/*
 * Runs the broadcaster's screens against the Backend and its room endpoint, with Tom (id 1001,
 * token "token-1001") signed in before each test. The tests cover the cover screen, publishing
 * camera frames, room messages of type 70, closing the room, and the PK opponent list's states and
 * cool-down. Each test that starts a broadcast closes it in the end and waits until the backend's
 * "lives" list no longer holds the room, so later tests start from a clean list. Helpers find the
 * dialog's RecyclerView, lay it out so its rows are bound, and read a row's action text.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qiushibaike.statsdk.StatSDK;
import com.soundcloud.android.crop.Crop;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import backend.RoomEndpoints;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.live.R;
import qsbk.app.live.byteDance.adapter.ButtonViewRVAdapter;
import qsbk.app.live.byteDance.model.ButtonItem;
import qsbk.app.live.byteDance.model.ComposerNode;
import qsbk.app.live.model.PkAnchor;
import qsbk.app.live.ui.cover.LiveCoverActivity;
import qsbk.app.ye.videotools.live.MediaPublisher;
import qsbk.app.ye.videotools.live.StatisticsInfo;

@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastTest {
    private Backend backend;

    @Before
    public void login() throws Exception {
        backend = Backend.startForApp();
        User tom = new User();
        tom.id = 1001;
        tom.origin = 1;
        tom.origin_id = 1001;
        tom.name = "Tom";
        AppUtils.getInstance().getUserInfoProvider().setUser(tom);
        PreferenceUtils.instance().putString("login_token", "token-1001");
    }

    @Test
    public void coverIsNeededThenItsUploadStartsTheBroadcast() throws Exception {
        LiveCoverActivity cover = Robolectric.buildActivity(LiveCoverActivity.class).setup().get();
        cover.findViewById(R.id.btn_upload).performClick();
        // Clicking upload before any cover is chosen only shows the toast asking for a cover.
        assertEquals(cover.getString(R.string.live_push_choose_cover), ShadowToast.getTextOfLatestToast());

        File picture = File.createTempFile("cover", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // onActivityResult is protected in Activity, so it is called by reflection with
        // REQUEST_CROP and an output URI, as the crop screen would return them.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(cover, Crop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture)));
        cover.findViewById(R.id.btn_upload).performClick();
        // The upload then starts LivePushActivity and finishes the cover screen, so the test waits
        // for the started intent.
        Backend.waitFor(() -> shadowOf(cover).peekNextStartedActivity() != null);
        assertEquals(LivePushActivity.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cover.isFinishing());
    }

    /** Robolectric's camera, keeping the one that previews last so that a test can hand it a frame. */
    @Implements(Camera.class)
    public static class PreviewingCamera extends ShadowCamera {
        /**
         * Static, so it keeps the camera that previewed most recently, even one from an earlier
         * test, until startPreview runs again.
         */
        static ShadowCamera last;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            last = this;
        }
    }

    @Test
    @Config(shadows = PreviewingCamera.class)
    public void broadcastPushesTheCameraRejectsABadStickerUnpacksAPunishOneAndClosingEndsTheRoom() throws Exception {
        ActivityController<LivePushActivity> controller = Robolectric.buildActivity(LivePushActivity.class).setup();
        LivePushActivity push = controller.get();
        ((TextureView) push.findViewById(R.id.camera_preview)).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        ((EditText) push.findViewById(R.id.et_title)).setText("Tom sings");
        push.findViewById(R.id.btn_start).performClick();
        // Waits until the room is connected, publishing has begun and the backend's room endpoint
        // reports a positive value from open for this room.
        Backend.waitFor(() -> push.mRoomPresenter.isConnected() && push.isPublishing() && RoomEndpoints.running.open(push.getRoomId()) > 0);
        assertTrue(push.isPublishing());
        // Hands the preview callback a 16-byte frame; running the looper afterwards lets the frame
        // reach the publisher.
        PreviewingCamera.last.invokePreviewCallback(new byte[16]);
        ShadowLooper.idleMainLooper();
        StatisticsInfo sent = new StatisticsInfo();
        ((MediaPublisher) ReflectionHelpers.getField(push, "mPublisher")).getBitrateInfo(sent);
        assertTrue(sent.mVideoSendDataSize > 0);
        long roomId = push.getRoomId();
        // The new room is the last entry of the backend's lives list, and it carries the title
        // typed above.
        assertEquals("Tom sings", backend.state.getJSONArray("lives").getJSONObject(backend.state.getJSONArray("lives").length() - 1).getString("content"));

        // A sticker message whose md5 is not a plain name is refused and reported with its sid,
        // here "3".
        RoomEndpoints.running.send(roomId, new JSONObject("{\"t\":70,\"m\":{\"sid\":3,\"md5\":\"../x\",\"dwn\":\"http://127.0.0.1/s.zip\",\"t\":1000}}"));
        Backend.waitFor(() -> StatSDK.EVENTS.stream().anyMatch(e -> e.get(0).equals("face pic invalid bundle")));
        assertTrue(StatSDK.EVENTS.stream().anyMatch(e -> e.get(0).equals("face pic invalid bundle") && e.get(1).equals("3")));
        // a PK punish picture: the server's punish bundle (9) is downloaded and unpacked
        ShadowStatFs.registerStats(CachePath.getRootPath(), 1 << 20, 1 << 20, 1 << 20);
        // A type-70 message with tp 2 and no sid fetches the server's punish bundle; the free
        // space registered above lets that download write.
        RoomEndpoints.running.send(roomId, new JSONObject("{\"t\":70,\"m\":{\"tp\":2,\"t\":1000}}"));
        File unpacked = new File(CachePath.getBeautyBundlePath() + "9/9.png");
        Backend.waitFor(unpacked::exists);
        assertTrue(unpacked.exists());
        // a sticker whose download fails is given up once; its timeout does not fetch it again
        long fails = downloadFails();
        RoomEndpoints.running.send(roomId, new JSONObject("{\"t\":70,\"m\":{\"sid\":4,\"md5\":\"e4\",\"dwn\":\"" + backend.url() + "/none.zip\",\"t\":1000}}"));
        Backend.waitFor(() -> downloadFails() > fails);
        // Advancing the main loop by 6 s lets the sticker's timeout run, and the sleep gives any
        // new download time to fail; the count must grow by one only.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(fails + 1, downloadFails());

        push.findViewById(R.id.iv_close).performClick();
        Backend.waitFor(() -> !lives().contains("\"room_id\":" + roomId + ","));
        // The room is closed through the close button first; destroy then has to leave publishing
        // stopped.
        controller.pause().stop().destroy();
        assertTrue(!lives().contains("\"room_id\":" + roomId + ","));
        assertTrue(!push.isPublishing());
    }

    private static long downloadFails() {
        return StatSDK.EVENTS.stream().filter(e -> e.get(0).equals("face pic download fail")).count();
    }

    /** The rooms of the backend replacement, read while no request changes them. */
    private String lives() {
        // Locks the backend while its lives array is turned into a string.
        synchronized (backend) {
            return backend.state.optJSONArray("lives").toString();
        }
    }

    /**
     * Depth-first search that returns the first RecyclerView below view, or null if there is none.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Starts a broadcast and waits until its room is connected. */
    private static ActivityController<LivePushActivity> broadcasting() throws Exception {
        ActivityController<LivePushActivity> controller = Robolectric.buildActivity(LivePushActivity.class).setup();
        controller.get().findViewById(R.id.btn_start).performClick();
        Backend.waitFor(() -> controller.get().mRoomPresenter.isConnected());
        return controller;
    }

    /** Opens the PK opponents of push and lays their list out. */
    private static RecyclerView pkOpponents(LivePushActivity push) throws Exception {
        push.findViewById(R.id.btn_pk).performClick();
        RecyclerView list = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Waits for more than two rows, because the tests read rows 0 to 2.
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 2);
        layOut(list);
        return list;
    }

    /** Lays list out at 720 x 1280, so its rows are bound. */
    static void layOut(RecyclerView list) {
        // Without measure and layout no rows are bound, and findViewHolderForAdapterPosition would
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
    }

    private static TextView action(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_action);
    }

    @Test
    public void pkOpponentsShowTheirStateAndCountdownAndOneIsInvited() throws Exception {
        ActivityController<LivePushActivity> controller = broadcasting();
        LivePushActivity push = controller.get();
        long roomId = push.getRoomId();
        try {
            RecyclerView list = pkOpponents(push);
            assertEquals("邀请", action(list, 0).getText().toString());
            // Row 1 is cooling down, so it shows a countdown of 30 or 29 seconds depending on the
            // time already passed, and it has no click listener; row 2 is in a PK.
            assertTrue(action(list, 1).getText().toString().matches("(30|29)s"));
            assertTrue(!action(list, 1).hasOnClickListeners());
            assertEquals("PK中", action(list, 2).getText().toString());
            // 31 s of looper time lets row 1's cool-down run out, and it offers the invitation
            // again.
            ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
            assertEquals("邀请", action(list, 1).getText().toString());

            action(list, 0).performClick();
            Backend.waitFor(() -> "已向小鹿发出PK邀请".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("已向小鹿发出PK邀请", ShadowToast.getTextOfLatestToast());
            // The backend records the invitation as status 1 under opponent 5000.
            assertEquals(1, backend.state.getJSONObject("live").getJSONObject("pk").getJSONObject("5000").getInt("status"));
        } finally {
            // The pending invitation is removed and the room closed so that later tests start
            // without them.
            backend.state.getJSONObject("live").getJSONObject("pk").remove("5000");
            push.findViewById(R.id.iv_close).performClick();
            Backend.waitFor(() -> !lives().contains("\"room_id\":" + roomId + ","));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aCoolingRowReboundToAnOpponentInAPkKeepsThatState() throws Exception {
        ActivityController<LivePushActivity> controller = broadcasting();
        LivePushActivity push = controller.get();
        long roomId = push.getRoomId();
        try {
            RecyclerView list = pkOpponents(push);
            // row 1 is bound again, now to the opponent in a PK, while its cool-down runs
            List<PkAnchor> anchors = ReflectionHelpers.getField(list.getAdapter(), "mDatas");
            anchors.set(1, anchors.get(2));
            list.getAdapter().notifyItemChanged(1, "rebind");
            layOut(list);
            // After the cool-down time has passed, the rebound row has to keep showing its PK
            // state rather than turning into an invitation.
            ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
            assertEquals("PK中", action(list, 1).getText().toString());
            assertTrue(!action(list, 1).hasOnClickListeners());
        } finally {
            JSONObject pk = backend.state.getJSONObject("live").getJSONObject("pk");
            // Clears cool_until from every PK entry so that later tests see no cool-downs left
            // over.
            for (java.util.Iterator<String> k = pk.keys(); k.hasNext(); ) pk.getJSONObject(k.next()).remove("cool_until");
            push.findViewById(R.id.iv_close).performClick();
            Backend.waitFor(() -> !lives().contains("\"room_id\":" + roomId + ","));
            controller.pause().stop().destroy();
        }
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aBeautyButtonListMadeForATypeShowsThatTypesSelection() {
        // The two items hold composer nodes with ids 4 and 5; the adapter is made for type 3, and
        // the select map maps type 3 to id 5, so the item at position 1 is the selected one.
        List<ButtonItem> items = List.of(new ButtonItem(0, "a", "", new ComposerNode(4, "n", "k", 0)),
                new ButtonItem(0, "b", "", new ComposerNode(5, "n", "k", 0)));
        ButtonViewRVAdapter adapter = new ButtonViewRVAdapter(items, (item, position) -> { }, 3);
        adapter.setSelectMap(java.util.Map.of(3, 5));
        RecyclerView.Adapter rows = adapter;
        // The raw Adapter type allows createViewHolder and bindViewHolder to be called without
        // naming the adapter's view holder class.
        RecyclerView.ViewHolder row = rows.createViewHolder(new android.widget.FrameLayout(RuntimeEnvironment.getApplication()), 0);
        rows.bindViewHolder(row, 1);
        assertTrue(row.itemView.isSelected());
    }
}
