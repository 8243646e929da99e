package qsbk.app.live.utils;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.service.StatServiceHelper;

/**
 * Live-room analytics: which rooms a list showed and which one was opened.
 */
public class LiveStatHelper {

    public static void statLiveVisible(String origin, CommonVideo video, int position) {
        StatServiceHelper.get().onEvent("live_visible", liveJson(origin, video, position));
    }

    public static void statLiveClick(String origin, CommonVideo video, boolean playing, int position) {
        JSONObject json = liveJson(origin, video, position);
        put(json, "playing", playing);
        StatServiceHelper.get().onEvent("live_click", json);
    }

    /**
     * Where the room was opened from, handed to the room for its own reports.
     */
    public static String generateLiveClickExtraJson(String origin, int position) {
        JSONObject json = new JSONObject();
        put(json, "origin", origin);
        put(json, "position", position);
        return json.toString();
    }

    /** A tap on an event banner of a room. */
    public static void statActivityClick(long roomId, qsbk.app.core.model.User anchor) {
        JSONObject json = new JSONObject();
        put(json, "room_id", roomId);
        put(json, "anchor_id", anchor.getOriginId());
        StatServiceHelper.get().onEvent("live_activity_click", json);
    }

    private static JSONObject liveJson(String origin, CommonVideo video, int position) {
        JSONObject json = new JSONObject();
        put(json, "origin", origin);
        put(json, "position", position);
        put(json, "room_id", video.room_id);
        if (video.author != null) {
            put(json, "anchor_id", video.author.getOriginId());
        }
        return json;
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            StatServiceHelper.d("LiveStatHelper", "put %s failed", key);
        }
    }
}
