// Backend replacement: the live lists (hot, new, audio) with their banners, a room's state by its
// anchor, and the followed anchors who are live; the rooms' covers, avatars and badges and the banners are
// served as files.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import qsbk.app.core.net.UrlConstants;

public class ListsEndpoints {

    public void register(Backend b) throws Exception {
        for (JSONObject live : lives(b)) {
            ResourceEndpoints.image(b, live.getString("thumbnail_url"));
            ResourceEndpoints.image(b, live.getJSONObject("author").getString("headurl"));
            for (int i = 0; i < live.getJSONArray("list_dec_url2").length(); i++) ResourceEndpoints.image(b, live.getJSONArray("list_dec_url2").getString(i));
        }
        for (String list : new String[]{"hot", "new", "audio"}) {
            JSONArray banners = b.state.getJSONObject("banners").getJSONArray(list);
            for (int i = 0; i < banners.length(); i++) ResourceEndpoints.image(b, banners.getJSONObject(i).getString("url"));
        }
        b.on(UrlConstants.LIVE_HOT_LIST, call -> list(b, call, "hot", false, "visitors_count"));
        b.on(UrlConstants.LIVE_NEW_LIST, call -> list(b, call, "new", false, "start_time"));
        b.on(UrlConstants.LIVE_AUDIO_LIST, call -> list(b, call, "audio", true, "visitors_count"));
        // status 1 while the anchor (creator_id, creator_source) has a room of that kind, else 0
        b.on(UrlConstants.GET_LIVE, call -> {
            JSONObject live = find(b, Long.parseLong(call.param("creator_id")), Long.parseLong(call.param("creator_source")),
                    "1".equals(call.param("contact_type")));
            return withServer(b, new JSONObject().put("status", live == null ? 0 : 1).put("live", live == null ? JSONObject.NULL : live));
        });
        // the rooms of the anchors the signed-in user follows (user "follows": anchor origin ids)
        b.on(UrlConstants.ONLINE_ANCHOR_LIST, call -> {
            JSONObject user = call.user();
            JSONArray follows = user == null ? null : user.optJSONArray("follows");
            JSONArray rooms = new JSONArray();
            if (follows != null) {
                for (JSONObject live : lives(b)) {
                    for (int i = 0; i < follows.length(); i++) {
                        if (follows.getLong(i) == live.getJSONObject("author").getLong("origin_id")) rooms.put(live);
                    }
                }
            }
            return withServer(b, Backend.page(call, rooms, "feeds"));
        });
    }

    /** A page of the rooms of one kind, most first by key; banners of the list on the first page. */
    private static JSONObject list(Backend b, Backend.Call call, String name, boolean audio, String key) throws Exception {
        List<JSONObject> rooms = new ArrayList<>();
        for (JSONObject live : lives(b)) {
            if ((live.optInt("contact_type") == 1) == audio) rooms.add(live);
        }
        rooms.sort(Comparator.comparingLong((JSONObject live) -> live.optLong(key)).reversed());
        JSONObject answer = Backend.page(call, new JSONArray(rooms), "feeds");
        if (call.intParam("page", 1) == 1) {
            answer.put("banners", b.state.getJSONObject("banners").optJSONArray(name));
        }
        return withServer(b, answer);
    }

    /** The answer with "$server" (in the addresses of the seed) standing for this server. */
    static JSONObject withServer(Backend b, JSONObject answer) throws Exception {
        return new JSONObject(answer.toString().replace("$server", b.url()));
    }

    private static JSONObject find(Backend b, long anchorId, long origin, boolean audio) throws Exception {
        for (JSONObject live : lives(b)) {
            JSONObject author = live.getJSONObject("author");
            if (author.getLong("origin_id") == anchorId && author.getLong("origin") == origin && (live.optInt("contact_type") == 1) == audio) {
                return live;
            }
        }
        return null;
    }

    private static List<JSONObject> lives(Backend b) throws Exception {
        JSONArray all = b.state.getJSONArray("lives");
        List<JSONObject> lives = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) lives.add(all.getJSONObject(i));
        return lives;
    }
}
