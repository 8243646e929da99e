package qsbk.app.live.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.service.StatServiceHelper;

/**
 * Live-room analytics events.
 */
public class LiveStatHelper {

    /**
     * A null value is left out of the event.
     */
    public static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /**
     * A gift sent to user from where (the room or page label), in the live id and room given.
     */
    public static void statGiftSend(String where, long id, User user, long roomId, GiftData gift) {
        Map<String, Object> extraMap = new HashMap<>();
        put(extraMap, "gift_place", where);
        put(extraMap, "anchor_id", user.getOriginIdStr());
        put(extraMap, "anchor_name", user.name);
        put(extraMap, "room_id", String.valueOf(roomId));
        put(extraMap, "live_id", String.valueOf(id));
        put(extraMap, "gift_id", gift.getId() + "");
        put(extraMap, "gift_name", gift.getName());
        put(extraMap, "diamonds_cost", gift.getPrice());
        StatServiceHelper.onEvent("mobile_gift_send_click", extraMap);
    }

    public static void statActivityClick(long roomId, User anchor) {
        Map<String, Object> extraMap = new HashMap<>();
        put(extraMap, "anchor_id", anchor.getOriginIdStr());
        put(extraMap, "anchor_name", anchor.name);
        put(extraMap, "room_id", String.valueOf(roomId));
        StatServiceHelper.onEvent("mobile_live_activity_click", extraMap);
    }

    /**
     * A room a list showed, at its data position, from origin (the list's label).
     */
    public static void statLiveVisible(String origin, CommonVideo video, int position) {
        StatServiceHelper.onEvent("mobile_live_show", liveMap(origin, video, position));
    }

    public static void statLiveClick(String origin, CommonVideo video, boolean playing, int position) {
        Map<String, Object> extraMap = liveMap(origin, video, position);
        put(extraMap, "is_playing", playing);
        StatServiceHelper.onEvent("mobile_live_click", extraMap);
    }

    /**
     * Where a room was opened from, handed to the room for its own reports.
     */
    public static String generateLiveClickExtraJson(String origin, int position) {
        Map<String, Object> extraMap = new HashMap<>();
        put(extraMap, "live_origin", origin);
        put(extraMap, "live_position", position);
        return new JSONObject(extraMap).toString();
    }

    private static Map<String, Object> liveMap(String origin, CommonVideo video, int position) {
        Map<String, Object> extraMap = new HashMap<>();
        put(extraMap, "live_origin", origin);
        put(extraMap, "live_position", position);
        put(extraMap, "room_id", String.valueOf(video.room_id));
        if (video.author != null) {
            put(extraMap, "anchor_id", video.author.getOriginIdStr());
            put(extraMap, "anchor_name", video.author.name);
        }
        return extraMap;
    }
}
