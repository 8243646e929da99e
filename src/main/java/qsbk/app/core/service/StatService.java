/*
 * Declares every statistics hook the app calls, each as a default method with an empty body. An
 * implementation overrides only the events it records, and calls to the rest are dropped without
 * error. StatServiceHelper holds the one active instance and forwards events to it.
 */
package qsbk.app.core.service;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.json.JSONObject;

import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;

/**
 * Where the app's statistics go. Every event does nothing unless the service takes it.
 */
public interface StatService {
    /**
     * An implementation that needs setup does it here, given the application and the channel.
     */
    default void init(Application context, String channel) { }

    /**
     * The two onEvent forms are separate, so overriding this one does not catch calls with
     * parameters. Every parameterised shortcut in StatServiceHelper lands on the two-argument
     * form.
     */
    default void onEvent(String event) { }

    default void onEvent(String event, JSONObject map) { }

    default void setUser(User user) { }

    default void clearUser() { }

    /**
     * Returns null by default, so callers must cope with no device id.
     */
    default String getDeviceId() { return null; }

    /**
     * setPageName, setPageVariable and trackBanner are already empty here. NoopStatUiService's
     * empty overrides of them therefore behave the same as not overriding.
     */
    default void setPageName(Activity activity, String name) { }

    default void setPageVariable(Activity activity, JSONObject variable) { }

    default void trackBanner(View banner, List<String> pageName) { }

    default void onFollowEvent(User user, String page) { }

    default void onUserPageEvent(User user, long dateSeconds) { }

    default void onUserPageGalleryEvent(User user, int imageCount) { }

    default void onPayEvent(String channel, float amount, long coinCount, String orderId, String orderStr, String goodId) { }

    default void onVipPayEvent(String channel, float amount, int memberType, String productId, String price, String isTrial) { }

    default void onLiveRoomWebSocketConnectedEvent(User user, long roomId, String roomType) { }

    default void onLiveRoomSendMessageEvent(User user, long roomId, String roomType, long messageId, String message, int messageType, boolean bench) { }

    default void onLiveRoomShareEvent(User user, long roomId, String roomType, long liveId, String shareTo) { }

    default void onLiveRoomDurationEvent(User user, long roomId, String roomType, long liveId, long durationMillis, String origin, int position) { }

    default void onLiveRoomSendGiftEvent(User user, long roomId, long liveId, String roomType, long amount, GiftData gift) { }

    default void onLiveRoomGameBetPoint(User banker, long roomId, long gameId, long bet, long betId) { }

    default void onLiveRoomGameGetPoint(User banker, long roomId, long gameId, long point, long betId) { }

    default void onAudioRoomRequestMicEvent(User user, long roomId) { }

    default void onAudioRoomMicDurationEvent(User user, long roomId, int mic, long durationSeconds) { }

    default void onAudioRoomTalkDurationEvent(User user, long roomId, int mic, long durationSeconds) { }

    /**
     * The video and image hooks take Object, so an implementation has to check the type it is
     * given.
     */
    default void onVideoShowEvent(Object video, String page) { }

    default void onVideoClickEvent(Object video, String page) { }

    default void onVideoPlayEvent(Object video, float position, int duration, String page) { }

    default void onSendGiftEvent(User user, long liveId, GiftData gift, String where) { }

    default void onSendIMMessageEvent(User to, String type, String message) { }

    default void onCallStateEvent(User user, boolean isFirst, long userId, String isComplete, long isBanned, String type, boolean isOnGoing, boolean isVideo) { }

    default void onCallCloseEvent(User user, boolean isCompleted, long callTime, long callCostTime, long callOrder) { }

    default void onCallGradeEvent(User user, boolean isVideo, long callTime, int score, int callOrder, String identity) { }

    default void onImageShowEvent(Object image, String page) { }

    default void onImageViewedEvent(Object image, int costTime, String page) { }

    default void onUserShowEvent(User user, String page) { }

    default void onUserClickEvent(User user, String page) { }

    default void onRefreshEvent(String page) { }

    default void onLoadMoreEvent(String page) { }
}
