package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import backend.RoomEndpoints;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.live.R;
import qsbk.app.live.ui.helper.LiveHelper;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    private static ActivityController<LivePullActivity> watch(long roomId) throws Exception {
        CommonVideo live = new CommonVideo();
        live.room_id = roomId;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePullActivity.class)
                .putExtra(ARouterConstants.Param.Common.DATA, live);
        ActivityController<LivePullActivity> controller = Robolectric.buildActivity(LivePullActivity.class, intent).setup();
        Backend.waitFor(() -> controller.get().mRoomPresenter.isConnected());
        return controller;
    }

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
        assertEquals("晚上好，来聊天2", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("阿杰", ((TextView) room.findViewById(R.id.tv_name)).getText().toString());
        assertSame(room, LiveHelper.getLivingActivity());

        RoomEndpoints.running.send(1001, new JSONObject("{\"t\":1,\"m\":{\"c\":\"hello\",\"u\":{\"name\":\"Bella\"}}}"));
        Backend.waitFor(() -> texts(room.mBarrageAnimLayout).contains("Bella: hello"));
        assertTrue(texts(room.mBarrageAnimLayout).contains("Bella: hello"));

        room.findViewById(R.id.iv_close).performClick();
        assertTrue(room.isFinishing());
        Backend.waitFor(() -> !room.mRoomPresenter.isConnected());
        assertTrue(!room.mRoomPresenter.isConnected());
        controller.pause().stop().destroy();
        assertNull(LiveHelper.getLivingActivity());
    }

    @Test
    public void aClosedRoomRecommendsOthersAndOpeningOneClosesIt() throws Exception {
        Backend.startForApp();
        ActivityController<LivePullActivity> controller = watch(1003);
        LivePullActivity room = controller.get();
        RoomEndpoints.running.send(1003, new JSONObject("{\"t\":12,\"m\":{\"m\":\"The live has ended\"}}"));
        RecyclerView list = room.findViewById(R.id.rv_recommend);
        Backend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_ended).getVisibility());

        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();
        Backend.waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
        Intent next = shadowOf(room).getNextStartedActivity();
        CommonVideo opened = (CommonVideo) next.getSerializableExtra(ARouterConstants.Param.Common.DATA);
        assertTrue(opened.room_id != 1003);
        assertTrue(room.isFinishing());
        controller.pause().stop().destroy();
    }
}
