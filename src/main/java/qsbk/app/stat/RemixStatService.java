/*
 * Fans each StatService call out to a list of analytics back ends, which holds one DataRangersStat
 * created in the private constructor. Most methods forward their arguments unchanged to every
 * entry, in list order. The two generic onEvent overloads route by name: events prefixed "mobile_"
 * go only to DataRangersStat entries, and all others go only to the remaining entries. getDeviceId
 * returns the first non-empty id from the list. Callers reach the single instance through
 * getInstance.
 */
package qsbk.app.stat;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.service.StatService;
import qsbk.app.core.service.StatServiceHelper;

public class RemixStatService implements StatService {
    private static final String TAG = "RemixStatService";

    /**
     * Filled once in the constructor and not changed afterwards. Its order sets the order of
     * forwarded calls and the priority in getDeviceId.
     */
    private final List<StatService> mStatServices = new ArrayList<>();

    /**
     * The holder class is loaded on the first getInstance call, and JVM class initialization
     * builds INSTANCE exactly once without explicit locking.
     */
    private static class SingletonHolder {
        private static final RemixStatService INSTANCE = new RemixStatService();
    }

    public static RemixStatService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RemixStatService() {
        // Uses new rather than DataRangersStat.getInstance, so this entry is a separate object
        // from that singleton and has its own init flag.
        mStatServices.add(new DataRangersStat());
    }

    @Override
    public void init(Application context, String channel) {
        // DataRangersStat returns early on repeat init calls, so calling this twice configures its
        // SDKs once, with the first channel.
        for (StatService service : mStatServices) {
            service.init(context, channel);
        }
    }

    @Override
    public void onEvent(String event) {
        // event must be non-null because startsWith is called on it. For example,
        // "mobile_live_room_time" reaches DataRangersStat, while "share_click" is logged and
        // skipped there. With only DataRangersStat in the list, events without the prefix reach no
        // back end.
        for (StatService service :mStatServices) {
            if (service instanceof DataRangersStat) {
                if (event.startsWith("mobile_")) {
                    service.onEvent(event);
                } else {
                    StatServiceHelper.d(TAG, "onEvent: DataRangersStatService ignore event(%s)", event);
                }
            } else {
                if (!event.startsWith("mobile_")) {
                    service.onEvent(event);
                } else {
                    StatServiceHelper.d(TAG, "onEvent: Not DataRangersStatService ignore event(%s)", event);
                }
            }
        }
    }

    @Override
    public void onEvent(String event, JSONObject map) {
        // Same prefix routing as the single-argument overload. The JSONObject is passed through
        // untouched.
        for (StatService service :mStatServices) {
            if (service instanceof DataRangersStat) {
                if (event.startsWith("mobile_")) {
                    service.onEvent(event, map);
                } else {
                    StatServiceHelper.d(TAG, "onEvent: DataRangersStatService ignore event(%s)", event);
                }
            } else {
                if (!event.startsWith("mobile_")) {
                    service.onEvent(event, map);
                } else {
                    StatServiceHelper.d(TAG, "onEvent: Not DataRangersStatService ignore event(%s)", event);
                }
            }
        }
    }

    @Override
    public void setUser(User user) {
        // DataRangersStat sets header info from user, or clears it when user is null, and resets
        // the unique user id either way.
        for (StatService service : mStatServices) {
            service.setUser(user);
        }
    }

    @Override
    public void clearUser() {
        // Forwarded to each entry. DataRangersStat clears both header info and the unique user id.
        for (StatService service : mStatServices) {
            service.clearUser();
        }
    }

    @Override
    public String getDeviceId() {
        // Takes the first non-empty id in list order. If every entry returns null or "", the
        // result is "" rather than null. For example, a single DataRangersStat returning null
        // gives "".
        String deviceId = null;
        for (StatService service : mStatServices) {
            deviceId = service.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                break;
            }
        }

        return TextUtils.isEmpty(deviceId) ? "" : deviceId;
    }

    @Override
    public void setPageName(Activity activity, String name) {
        // DataRangersStat does not override setPageName, setPageVariable or trackBanner, so these
        // calls run what NoopStatUiService or StatService supplies.
        for (StatService service : mStatServices) {
            service.setPageName(activity, name);
        }
    }

    @Override
    public void setPageVariable(Activity activity, JSONObject variable) {
        for (StatService service : mStatServices) {
            service.setPageVariable(activity, variable);
        }
    }

    @Override
    public void trackBanner(View banner, List<String> pageName) {
        for (StatService service : mStatServices) {
            service.trackBanner(banner, pageName);
        }
    }

    @Override
    public void onFollowEvent(User user, String page) {
        for (StatService service : mStatServices) {
            // DataRangersStat reports this only when someone is logged in and the target user is
            // already followed.
            service.onFollowEvent(user, page);
        }
    }

    @Override
    public void onUserPageEvent(User user, long dateSeconds) {
        for (StatService service : mStatServices) {
            // DataRangersStat does not override this, so it runs the inherited version. The same
            // holds for the gallery, pay, VIP pay, websocket, share, game, audio-room, video,
            // image, IM, call, user, refresh and load-more methods below.
            service.onUserPageEvent(user, dateSeconds);
        }
    }

    @Override
    public void onUserPageGalleryEvent(User user, int imageCount) {
        for (StatService service : mStatServices) {
            service.onUserPageGalleryEvent(user, imageCount);
        }
    }

    @Override
    public void onPayEvent(String channel, float amount, long coinCount, String orderId, String orderStr, String goodId) {
        for (StatService service : mStatServices) {
            // Payment fields pass through unchanged. What gets recorded depends on the inherited
            // implementation in each entry.
            service.onPayEvent(channel, amount, coinCount, orderId, orderStr, goodId);
        }
    }

    @Override
    public void onVipPayEvent(String channel, float amount, int memberType, String productId, String price, String isTrial) {
        for (StatService service : mStatServices) {
            service.onVipPayEvent(channel, amount, memberType, productId, price, isTrial);
        }
    }

    @Override
    public void onLiveRoomWebSocketConnectedEvent(User user, long roomId, String roomType) {
        for (StatService service : mStatServices) {
            // roomType is forwarded as given. DataRangersStat's own room events compare it with
            // "audio".
            service.onLiveRoomWebSocketConnectedEvent(user, roomId, roomType);
        }
    }

    @Override
    public void onLiveRoomSendMessageEvent(User user, long roomId, String roomType, long messageId, String message, int messageType, boolean bench) {
        for (StatService service : mStatServices) {
            // DataRangersStat drops this unless user passes User.isLegal, and it reports roomId,
            // with the message text sent as content.
            service.onLiveRoomSendMessageEvent(user, roomId, roomType, messageId, message, messageType, bench);
        }
    }

    @Override
    public void onLiveRoomShareEvent(User user, long roomId, String roomType, long liveId, String shareTo) {
        for (StatService service : mStatServices) {
            service.onLiveRoomShareEvent(user, roomId, roomType, liveId, shareTo);
        }
    }

    @Override
    public void onLiveRoomDurationEvent(User user, long roomId, String roomType, long liveId, long durationMillis, String origin, int position) {
        for (StatService service : mStatServices) {
            // DataRangersStat converts durationMillis to seconds with three decimals and sends
            // position as a string.
            service.onLiveRoomDurationEvent(user, roomId, roomType, liveId, durationMillis, origin, position);
        }
    }

    @Override
    public void onLiveRoomSendGiftEvent(User user, long roomId, long liveId, String roomType, long amount, GiftData gift) {
        for (StatService service : mStatServices) {
            // roomId comes before liveId here. DataRangersStat skips a null gift and passes the
            // room type label, liveId, user, roomId and gift to LiveStatHelper.statGiftSend.
            service.onLiveRoomSendGiftEvent(user, roomId, liveId, roomType, amount, gift);
        }
    }

    @Override
    public void onLiveRoomGameBetPoint(User banker, long roomId, long gameId, long bet, long betId) {
        for (StatService service : mStatServices) {
            // banker fills the interface's user slot. Bet and betId are forwarded without checks.
            service.onLiveRoomGameBetPoint(banker, roomId, gameId, bet, betId);
        }
    }

    @Override
    public void onLiveRoomGameGetPoint(User banker, long roomId, long gameId, long point, long betId) {
        for (StatService service : mStatServices) {
            service.onLiveRoomGameGetPoint(banker, roomId, gameId, point, betId);
        }
    }

    @Override
    public void onAudioRoomRequestMicEvent(User user, long roomId) {
        for (StatService service : mStatServices) {
            // Audio-room events are forwarded without any filtering at this level.
            service.onAudioRoomRequestMicEvent(user, roomId);
        }
    }

    @Override
    public void onAudioRoomMicDurationEvent(User user, long roomId, int mic, long durationSeconds) {
        for (StatService service : mStatServices) {
            service.onAudioRoomMicDurationEvent(user, roomId, mic, durationSeconds);
        }
    }

    @Override
    public void onAudioRoomTalkDurationEvent(User user, long roomId, int mic, long durationSeconds) {
        for (StatService service : mStatServices) {
            service.onAudioRoomTalkDurationEvent(user, roomId, mic, durationSeconds);
        }
    }

    @Override
    public void onVideoShowEvent(Object video, String page) {
        for (StatService service : mStatServices) {
            // video is typed Object, so each back end must check its type itself.
            service.onVideoShowEvent(video, page);
        }
    }

    @Override
    public void onVideoClickEvent(Object video, String page) {
        for (StatService service : mStatServices) {
            service.onVideoClickEvent(video, page);
        }
    }

    @Override
    public void onVideoPlayEvent(Object video, float position, int duration, String page) {
        for (StatService service : mStatServices) {
            service.onVideoPlayEvent(video, position, duration, page);
        }
    }

    @Override
    public void onSendGiftEvent(User user, long liveId, GiftData gift, String where) {
        for (StatService service : mStatServices) {
            // DataRangersStat sends only when where is "video" or "1v1", and it uses room id 0.
            service.onSendGiftEvent(user, liveId, gift, where);
        }
    }

    @Override
    public void onSendIMMessageEvent(User to, String type, String message) {
        for (StatService service : mStatServices) {
            service.onSendIMMessageEvent(to, type, message);
        }
    }

    @Override
    public void onCallStateEvent(User user, boolean isFirst, long userId, String isComplete, long isBanned, String type, boolean isOnGoing, boolean isVideo) {
        for (StatService service : mStatServices) {
            // Call state flags pass through as given. Validation, if any, belongs to each entry.
            service.onCallStateEvent(user, isFirst, userId, isComplete, isBanned, type, isOnGoing, isVideo);
        }
    }

    @Override
    public void onCallCloseEvent(User user, boolean isCompleted, long callTime, long callCostTime, long callOrder) {
        for (StatService service : mStatServices) {
            service.onCallCloseEvent(user, isCompleted, callTime, callCostTime, callOrder);
        }
    }

    @Override
    public void onCallGradeEvent(User user, boolean isVideo, long callTime, int score, int callOrder, String identity) {
        for (StatService service : mStatServices) {
            service.onCallGradeEvent(user, isVideo, callTime, score, callOrder, identity);
        }
    }

    @Override
    public void onImageShowEvent(Object image, String page) {
        for (StatService service : mStatServices) {
            service.onImageShowEvent(image, page);
        }
    }

    @Override
    public void onImageViewedEvent(Object image, int costTime, String page) {
        for (StatService service : mStatServices) {
            service.onImageViewedEvent(image, costTime, page);
        }
    }

    @Override
    public void onUserShowEvent(User user, String page) {
        for (StatService service : mStatServices) {
            service.onUserShowEvent(user, page);
        }
    }

    @Override
    public void onUserClickEvent(User user, String page) {
        for (StatService service : mStatServices) {
            service.onUserClickEvent(user, page);
        }
    }

    @Override
    public void onRefreshEvent(String page) {
        for (StatService service : mStatServices) {
            // Refresh and load-more take only a page name and are forwarded to every entry in list
            // order.
            service.onRefreshEvent(page);
        }
    }

    @Override
    public void onLoadMoreEvent(String page) {
        for (StatService service : mStatServices) {
            service.onLoadMoreEvent(page);
        }
    }
}
