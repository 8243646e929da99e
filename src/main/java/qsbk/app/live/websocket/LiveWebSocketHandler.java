/*
 * Keeps one OkHttp WebSocket at a time and turns its JSON text frames into typed messages for an
 * attached presenter. OkHttp calls the listener on its own threads; each callback is reposted to
 * the main thread, where it first checks that its socket is still mWebSocket, so events from a
 * socket that was replaced or disconnected are dropped. Parsing reads the numeric field "t" and
 * asks getMessageClass, which subclasses override, for the target class. Sending serialises with
 * the same mapper and is refused unless the current socket has opened.
 */
package qsbk.app.live.websocket;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.model.LiveBalanceMessage;
import qsbk.app.live.model.LiveCommentMessage;
import qsbk.app.live.model.LiveDialResponseMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveOVOGameResponseMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveSendErrorMessage;
import qsbk.app.live.presenter.WebSocketPresenter;

/**
 * One socket to the live message server (okhttp WebSocket). Messages are JSON text: each kind is
 * read into its class by its type "t". Events reach the attached presenter on the main thread.
 */
public class LiveWebSocketHandler {
    private static final String TAG = "websocket";
    /**
     * Shared by every handler and built on first use; the 30-second ping interval applies to all
     * of their sockets.
     */
    private static OkHttpClient sClient;

    /**
     * Unknown JSON properties are ignored, only public fields are read and written (getters and
     * setters are not used), and null fields are left out of outgoing JSON.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.PUBLIC_ONLY)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WebSocketPresenter mPresenter;
    private WebSocket mWebSocket;
    /**
     * Volatile because it is written on the main thread but can be read by send from whichever
     * thread calls it.
     */
    private volatile boolean isConnected;
    private LiveRoom mLiveRoom;

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
        }
        return sClient;
    }

    public void attach(WebSocketPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Clears the presenter only when it is the one passed in, so a late detach from an old screen
     * cannot remove a presenter attached after it.
     */
    public void detach(WebSocketPresenter presenter) {
        if (mPresenter == presenter) {
            mPresenter = null;
        }
    }

    public LiveRoom getLiveRoom() {
        return mLiveRoom;
    }

    public void setLiveRoom(LiveRoom liveRoom) {
        mLiveRoom = liveRoom;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Cancelling the previous socket and then replacing mWebSocket means that socket's pending
     * callbacks fail the identity check and never reach the presenter.
     */
    public void connect(String url) {
        if (mWebSocket != null) {
            mWebSocket.cancel();
        }
        LogUtils.d(TAG, "connect " + url);
        mWebSocket = client().newWebSocket(new Request.Builder().url(url).build(), new Listener());
    }

    /**
     * Because mWebSocket is nulled here, the onClosed for this socket fails its identity check, so
     * the presenter gets no onDisconnect for a close it asked for; 1000 is the normal-closure code
     * of the WebSocket protocol.
     */
    public void disconnect() {
        isConnected = false;
        if (mWebSocket != null) {
            mWebSocket.close(1000, "close");
            mWebSocket = null;
        }
    }

    /**
     * Returns false when no socket is open, when serialisation throws, or when OkHttp's own send
     * refuses the frame; the local copy keeps the null check and the send on the same socket.
     */
    public boolean send(LiveMessageBase message) {
        WebSocket socket = mWebSocket;
        if (socket == null || !isConnected) {
            return false;
        }
        try {
            return socket.send(MAPPER.writeValueAsString(message));
        } catch (Exception e) {
            LogUtils.e(TAG, "send failed", e);
            return false;
        }
    }

    /**
     * The class a message of this type is read into.
     */
    protected Class<? extends LiveMessage> getMessageClass(int type) {
        switch (type) {
            case LiveMessage.TYPE_COMMENT:
                return LiveCommentMessage.class;
            case LiveMessage.TYPE_GIFT:
            case 56:
                return LiveGiftMessage.class;
            case LiveMessage.TYPE_SYSTEM:
                return LiveMessage.SystemMessage.class;
            case LiveMessage.TYPE_BALANCE:
            case 202:
                return LiveBalanceMessage.class;
            case LiveMessage.TYPE_ERROR:
                return LiveSendErrorMessage.class;
            case 122:
                return LiveDialResponseMessage.class;
            case 124:
                return LiveOVOGameResponseMessage.class;
            default:
                return LiveMessage.class;
        }
    }

    /**
     * A missing or non-numeric "t" reads as 0 and is looked up like any other type; malformed JSON
     * throws to the caller.
     */
    public LiveMessage parse(String text) throws Exception {
        JsonNode node = MAPPER.readTree(text);
        return MAPPER.treeToValue(node, getMessageClass(node.path("t").asInt()));
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(final WebSocket webSocket, Response response) {
            post(() -> {
                if (webSocket != mWebSocket) return;
                isConnected = true;
                if (mPresenter != null) mPresenter.onConnect();
            });
        }

        @Override
        public void onMessage(final WebSocket webSocket, String text) {
            // Parsing runs on OkHttp's thread before posting; a frame that fails to parse is
            // logged and dropped without reaching the presenter.
            final LiveMessage message;
            try {
                message = parse(text);
            } catch (Exception e) {
                LogUtils.e(TAG, "bad message " + text, e);
                return;
            }
            post(() -> {
                if (webSocket == mWebSocket && mPresenter != null) mPresenter.receiveMessageAndRefreshUI(message);
            });
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answering the server's close with the same code completes the closing handshake,
            // after which OkHttp calls onClosed.
            webSocket.close(code, reason);
        }

        @Override
        public void onClosed(final WebSocket webSocket, final int code, final String reason) {
            // Clearing the socket and the flag here makes send refuse until connect is called
            // again.
            post(() -> {
                if (webSocket != mWebSocket) return;
                isConnected = false;
                mWebSocket = null;
                if (mPresenter != null) mPresenter.onDisconnect(code, reason);
            });
        }

        @Override
        public void onFailure(final WebSocket webSocket, final Throwable t, Response response) {
            post(() -> {
                if (webSocket != mWebSocket) return;
                isConnected = false;
                mWebSocket = null;
                if (mPresenter != null) mPresenter.onError(t);
            });
        }
    }
}
