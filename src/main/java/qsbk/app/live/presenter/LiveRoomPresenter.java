/*
 * Adapts the socket presenter to one live room screen. It finds the room by id or, when no id is
 * known, by the screen's anchor. It then hands the room answer, lookup failures, incoming messages
 * and pay prompts to that screen.
 */
package qsbk.app.live.presenter;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.websocket.LiveRoomWebSocketHandler;
import qsbk.app.live.websocket.LiveWebSocketHandler;

/**
 * The socket of a live room: the room (LIVE_ROOM, by room id or by its anchor) gives the socket
 * address; what arrives goes to the room screen.
 */
public class LiveRoomPresenter extends WebSocketPresenter {
    private final LiveBaseActivity mRoom;

    public LiveRoomPresenter(LiveBaseActivity activity) {
        super(activity);
        mRoom = activity;
    }

    @Override
    protected LiveWebSocketHandler createWebSocketHandler() {
        return new LiveRoomWebSocketHandler();
    }

    @Override
    protected boolean checkGetWebSocketServerIpParams() {
        // A lookup may go ahead without a room id as long as the screen already knows its anchor;
        // a room with id 0 and no anchor is never requested.
        return mLiveRoom != null && (mLiveRoom.roomID > 0 || mRoom.getLiveUser() != null);
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        return UrlConstants.LIVE_ROOM;
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> params = super.getWebSocketRequestParams();
        // Anchor fields are added only when no id is known, so in that case room_id "0" is sent
        // together with the anchor's id and source.
        if (mLiveRoom.roomID <= 0 && mRoom.getLiveUser() != null) {
            params.put("anchor_id", mRoom.getLiveUser().getOriginIdStr());
            params.put("anchor_source", mRoom.getLiveUser().getOriginStr());
        }
        return params;
    }

    @Override
    protected void onWebSocketServerIpLoaded(BaseResponse response) {
        super.onWebSocketServerIpLoaded(response);
        // The base call has already merged the socket address into mLiveRoom. The base class
        // connects only after this method returns, so the screen gets its room before any message
        // can arrive. "live" may be missing and then is null.
        CommonVideo live = response.getResponse("live", new TypeToken<CommonVideo>() { });
        mRoom.onRoomLoaded(live, response);
    }

    @Override
    protected void onWebSocketServerIpFailed(int code, String msg) {
        super.onWebSocketServerIpFailed(code, msg);
        mRoom.onRoomFailed(code, msg);
    }

    @Override
    public void receiveMessageAndRefreshUI(LiveMessage liveMessage) {
        super.receiveMessageAndRefreshUI(liveMessage);
        // Messages that arrive after the screen started finishing are not passed on.
        if (!isFinishing()) {
            mRoom.onMessage(liveMessage);
        }
    }

    @Override
    protected void showToPayDialog() {
        mRoom.showToPayDialog();
    }
}
