/*
 * Keeps a live room's socket. A posted task asks a URL, chosen by subclasses, for the room's
 * socket address, and the answer is merged into mLiveRoom. When an address is present and the room
 * status is not 0, the handler connects. Handler drops and errors schedule a single reconnect
 * after LIVE_RETRY_INTERVAL seconds unless disconnect was called. Incoming messages reach
 * receiveMessageAndRefreshUI, which subclasses extend. initWebSocket creates the handler, and
 * detach cancels pending tasks and unhooks from it.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveSendErrorMessage;
import qsbk.app.live.websocket.LiveWebSocketHandler;

/**
 * Joins a room's socket: asks the server for the room's socket address, connects, and hands what
 * arrives to receiveMessageAndRefreshUI. A socket that drops or fails is connected again after
 * LIVE_RETRY_INTERVAL seconds, unless it was closed here.
 */
public class WebSocketPresenter extends BasePresenter {
    /**
     * Seconds between reconnect tries; static and not final, so a change affects every presenter.
     */
    public static int LIVE_RETRY_INTERVAL = 3;

    protected LiveRoom mLiveRoom;
    /**
     * Gathers image templates from each room answer; putAll keeps earlier keys and overwrites
     * equal ones.
     */
    protected Map<String, String> mImageTemplateMap = new HashMap<>();
    protected LiveWebSocketHandler mWebSocketHandler;
    /**
     * Set by disconnect and cleared by initWebSocket; while set, no reconnect is scheduled or run.
     */
    private boolean isClosedByUser;

    public WebSocketPresenter(Activity activity) {
        super(activity);
    }

    public void initWebSocket(LiveRoom liveRoom) {
        mLiveRoom = liveRoom;
        isClosedByUser = false;
        // The handler is created once and reused when a room is joined again.
        if (mWebSocketHandler == null) {
            mWebSocketHandler = createWebSocketHandler();
        }
        mWebSocketHandler.attach(this);
        // An already connected handler is left as it is; only the room reference changes.
        if (!isConnected()) {
            // after the caller has set up the presenter (users of the call), as the checks use them
            removeDelayed(mLoadServerIpRunnable);
            // At most one lookup stays queued, since any earlier one was removed just before.
            postDelayed(mLoadServerIpRunnable);
        }
    }

    private final Runnable mLoadServerIpRunnable = new Runnable() {
        @Override
        public void run() {
            // Subclasses decide whether the room can be found; if not, nothing is requested and
            // nothing is retried.
            if (checkGetWebSocketServerIpParams()) {
                loadWebSocketServerIp();
            }
        }
    };

    private final Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Each condition is checked again at run time because the state can change during the
            // delay; a room without an address is not reconnected.
            if (!isClosedByUser && !isFinishing() && !isConnected() && mLiveRoom != null && !TextUtils.isEmpty(mLiveRoom.srvIP)) {
                connectWebSocket();
            }
        }
    };

    protected LiveWebSocketHandler createWebSocketHandler() {
        return new LiveWebSocketHandler();
    }

    protected boolean checkGetWebSocketServerIpParams() {
        return mLiveRoom != null && mLiveRoom.roomID > 0;
    }

    /**
     * Returns null here; LiveRoomPresenter, for one, supplies LIVE_ROOM.
     */
    protected String getWebSocketServerIpUrl() {
        return null;
    }

    /**
     * Serves both as the lookup's query parameters and, signed, as the socket URL's query;
     * mLiveRoom must already be set because roomID is read.
     */
    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(mLiveRoom.roomID));
        params.put("source", UserInfoProviderHelper.getUserOriginStr());
        params.put("source_id", UserInfoProviderHelper.getUserIdStr());
        return params;
    }

    private void loadWebSocketServerIp() {
        NetRequest.getInstance().get(getWebSocketServerIpUrl(), new Callback() {
            @Override
            public Map<String, String> getParams() {
                return getWebSocketRequestParams();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // A reply that reaches a finishing screen is ignored entirely.
                if (isFinishing()) {
                    return;
                }
                onWebSocketServerIpLoaded(response);
                // Connects only with a non-empty address and a status other than 0; a missing
                // room_status counts as connectable. Example: status 0 still loads the room for
                // the screen but opens no socket.
                if (!isFinishing() && mLiveRoom != null && !TextUtils.isEmpty(mLiveRoom.srvIP)
                        && (mLiveRoom.room_status == null || mLiveRoom.room_status.status != 0)) {
                    connectWebSocket();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed lookup is not retried here; reconnect tries only follow a socket that
                // already had an address.
                onWebSocketServerIpFailed(code, msg);
            }
        }, "websocket_server_ip", false);
    }

    protected void onWebSocketServerIpLoaded(BaseResponse response) {
        LiveRoom room = response.getResponse(new TypeToken<LiveRoom>() { });
        if (room == null) {
            return;
        }
        // An answer without a positive id keeps the id already known instead of overwriting it
        // with 0.
        if (room.roomID > 0) {
            mLiveRoom.roomID = room.roomID;
        }
        // These fields are overwritten even when the answer leaves them null.
        mLiveRoom.srvIP = room.srvIP;
        mLiveRoom.sys_msg = room.sys_msg;
        mLiveRoom.room_status = room.room_status;
        mLiveRoom.template = room.template;
        if (room.template != null) {
            mImageTemplateMap.putAll(room.template);
        }
    }

    protected void onWebSocketServerIpFailed(int code, String msg) {
        LogUtils.e(getTag(), "server ip failed " + code + " " + msg);
    }

    protected void connectWebSocket() {
        mWebSocketHandler.setLiveRoom(mLiveRoom);
        String url = mLiveRoom.srvIP.contains("://") ? mLiveRoom.srvIP : "ws://" + mLiveRoom.srvIP;
        mWebSocketHandler.connect(NetRequest.convertParams(url + "/access", getWebSocketRequestParams(), 0, NetRequest.LIVE_SALT));
    }

    public boolean isConnected() {
        return mWebSocketHandler != null && mWebSocketHandler.isConnected();
    }

    public void disconnect() {
        // Set before the handler closes so the resulting onDisconnect does not schedule a retry.
        isClosedByUser = true;
        removeDelayed(mReconnectRunnable);
        if (mWebSocketHandler != null) {
            mWebSocketHandler.disconnect();
        }
    }

    /**
     * Stops taking the socket's events; the socket itself stays as it is.
     */
    public void detach() {
        // Both pending tasks are removed so none runs for a detached presenter; the connection
        // itself is left open.
        removeDelayed(mLoadServerIpRunnable);
        removeDelayed(mReconnectRunnable);
        if (mWebSocketHandler != null) {
            mWebSocketHandler.detach(this);
        }
    }

    public void sendMessage(LiveMessageBase message) {
        // With no handler, or when send returns false, the message is only logged and then
        // dropped, with no retry.
        if (mWebSocketHandler == null || !mWebSocketHandler.send(message)) {
            LogUtils.d(getTag(), "not sent, no socket: " + message.getMessageType());
        }
    }

    public void receiveMessageAndRefreshUI(LiveMessage liveMessage) {
        // Only refusal answers are handled here; subclasses call super and add their own handling.
        if (liveMessage instanceof LiveSendErrorMessage) {
            onSendError((LiveSendErrorMessage) liveMessage);
        }
    }

    protected void onSendError(LiveSendErrorMessage message) {
        if (!TextUtils.isEmpty(message.getContent())) {
            ToastUtil.Short(message.getContent());
        }
    }

    protected void showToPayDialog() {
    }

    protected void showLiveMessage(LiveMessage liveMessage) {
    }

    public void onConnect() {
        LogUtils.d(getTag(), "connected");
    }

    public void onDisconnect(int code, String reason) {
        LogUtils.d(getTag(), "disconnected " + code + " " + reason);
        retry();
    }

    public void onError(Throwable exception) {
        LogUtils.e(getTag(), "socket error", exception);
        retry();
    }

    private void retry() {
        // Removing first keeps a single reconnect pending even when drops and errors come in a
        // row.
        removeDelayed(mReconnectRunnable);
        if (!isClosedByUser) {
            postDelayed(mReconnectRunnable, LIVE_RETRY_INTERVAL * 1000L);
        }
    }

    public User getLoginUser() {
        return UserInfoProviderHelper.getUser();
    }

    public LiveRoom getLiveRoom() {
        return mLiveRoom;
    }

    public String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Detaching the activity also cancels pending lookups and reconnects and unhooks from the
        // handler.
        detach();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
