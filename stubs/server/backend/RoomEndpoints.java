// Backend replacement: the live rooms (the rooms of state "lives", which the lists show). HTTP: a room and
// its socket address (a room that is gone answers status 0), starting and closing a broadcast, the live cover. WebSocket (/access on 127.0.0.1, a free port): the room's
// members; a joining member is announced with an enter message (type 2) and what a member sends is
// passed to the whole room with the sender filled in; closing a room sends the close message (12).
package backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import qsbk.app.core.net.UrlConstants;

public class RoomEndpoints {
    public static final int TYPE_ENTER = 2;
    public static final int TYPE_CLOSE = 12;

    private static Socket sSocket;
    /** The rooms of the running backend (tests send room messages through it). */
    public static volatile RoomEndpoints running;
    Backend b;
    /** The open sockets of each room. */
    final Map<Long, Set<WebSocket>> members = new ConcurrentHashMap<>();

    public void register(Backend b) throws Exception {
        this.b = b;
        running = this;
        synchronized (RoomEndpoints.class) {
            if (sSocket == null) {
                sSocket = new Socket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
                sSocket.setReuseAddr(true);
                sSocket.start();
            }
            sSocket.rooms = this;
        }
        b.on(UrlConstants.LIVE_ROOM, this::room);
        b.on(UrlConstants.LIVE_CREATE, call -> {
            JSONObject me = person(call.param("source_id"));
            if (me == null) return Backend.error(Backend.ERR_NOT_LOGIN, "not signed in");
            JSONObject room = roomOfAnchor(me.getLong("origin_id"));
            if (room == null) {
                room = new JSONObject().put("room_id", live().getLong("next_room")).put("author", me).put("contact_type", 0)
                        .put("location", me.optString("location")).put("thumbnail_url", me.optString("cover", me.optString("headurl")))
                        .put("list_dec_url2", new JSONArray());
                live().put("next_room", room.getLong("room_id") + 1);
                b.state.getJSONArray("lives").put(room);
            }
            room.put("content", call.params.getOrDefault("content", "")).put("visitors_count", 0)
                    .put("start_time", System.currentTimeMillis() / 1000)
                    .put("live_url", "$server/static/live/" + room.getLong("room_id") + ".flv");
            return socketAnswer(room).put("push_url", "rtmp://127.0.0.1/live/" + room.getLong("room_id"));
        });
        b.on(UrlConstants.LIVE_CLOSE, call -> {
            long roomId = Long.parseLong(call.param("room_id"));
            JSONArray lives = b.state.getJSONArray("lives");
            for (int i = 0; i < lives.length(); i++) {
                if (lives.getJSONObject(i).getLong("room_id") == roomId) {
                    lives.remove(i);
                    send(roomId, new JSONObject().put("t", TYPE_CLOSE).put("m", new JSONObject().put("m", "The live has ended")));
                    return new JSONObject();
                }
            }
            return Backend.error(-404, "no such room");
        });
        b.on(UrlConstants.LIVE_COVER_DATA, call -> {
            JSONObject me = person(call.param("source_id"));
            return new JSONObject().put("cover_url", me != null ? me.optString("cover", "") : "");
        });
    }

    JSONObject live() throws Exception {
        return b.state.getJSONObject("live");
    }

    /** The person with this origin id; one not known yet is added with a made-up name. */
    JSONObject person(String originId) throws Exception {
        if (originId == null || originId.isEmpty() || "0".equals(originId)) return null;
        JSONArray people = live().getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            if (people.getJSONObject(i).optString("origin_id").equals(originId)) return people.getJSONObject(i);
        }
        JSONObject room = roomOfAnchor(Long.parseLong(originId));
        if (room != null) return room.getJSONObject("author");
        long id = Long.parseLong(originId);
        JSONObject p = new JSONObject().put("id", id).put("origin", 1).put("origin_id", id).put("name", "user" + id).put("level", 1);
        people.put(p);
        return p;
    }

    /** The wallet of a person: diamonds (coin) and package coins, seeded on first use. */
    JSONObject wallet(JSONObject person) throws Exception {
        if (!person.has("wallet")) person.put("wallet", new JSONObject(live().getJSONObject("wallet_seed").toString()));
        return person.getJSONObject("wallet");
    }

    JSONObject roomById(long roomId) throws Exception {
        JSONArray rooms = b.state.getJSONArray("lives");
        for (int i = 0; i < rooms.length(); i++) if (rooms.getJSONObject(i).getLong("room_id") == roomId) return rooms.getJSONObject(i);
        return null;
    }

    JSONObject roomOfAnchor(long originId) throws Exception {
        JSONArray rooms = b.state.getJSONArray("lives");
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getJSONObject("author").getLong("origin_id") == originId) return rooms.getJSONObject(i);
        }
        return null;
    }

    /** A room as the room screen reads it (CommonVideo), with its game and visitors now. */
    JSONObject video(JSONObject room) throws Exception {
        long id = room.getLong("room_id");
        Set<WebSocket> in = members.get(id);
        JSONObject extra = live().getJSONObject("rooms").optJSONObject(String.valueOf(id));
        return new JSONObject(room.toString().replace("$server", b.url()))
                .put("game_id", extra != null ? extra.optLong("game_id") : 0)
                .put("visitors_count", room.optInt("visitors_count") + (in != null ? in.size() : 0));
    }

    JSONObject socketAnswer(JSONObject room) throws Exception {
        JSONObject extra = live().getJSONObject("rooms").optJSONObject(room.getString("room_id"));
        JSONArray activities = extra != null ? extra.optJSONArray("activities") : null;
        return new JSONObject().put("roomID", room.getLong("room_id"))
                .put("srvIP", "127.0.0.1:" + sSocket.getPort()).put("template", new JSONObject())
                .put("room_status", new JSONObject().put("status", 1))
                .put("live", video(room)).put("activities", new JSONArray(String.valueOf(activities != null ? activities : new JSONArray()).replace("$server", b.url())));
    }

    /** The room by room_id, or the room of the anchor anchor_id; its socket address and its activities. */
    JSONObject room(Backend.Call call) throws Exception {
        long roomId = Long.parseLong(call.params.getOrDefault("room_id", "0"));
        JSONObject room = roomId > 0 ? roomById(roomId) : roomOfAnchor(Long.parseLong(call.params.getOrDefault("anchor_id", "0")));
        if (room == null) {
            return new JSONObject().put("roomID", roomId).put("room_status", new JSONObject().put("status", 0));
        }
        return socketAnswer(room);
    }

    /** Sends a message to every member of the room. */
    public void send(long roomId, JSONObject message) {
        Set<WebSocket> in = members.get(roomId);
        if (in == null) return;
        for (WebSocket s : in) if (s.isOpen()) s.send(message.toString());
    }

    /** Sends a message to the member of the room with this origin id. */
    public void sendTo(long roomId, long originId, JSONObject message) {
        Set<WebSocket> in = members.get(roomId);
        if (in == null) return;
        for (WebSocket s : in) if (s.isOpen() && ((long[]) s.getAttachment())[1] == originId) s.send(message.toString());
    }

    /** The sender as a message names it (LiveUser). */
    JSONObject liveUser(JSONObject p) throws Exception {
        return new JSONObject().put("i", p.getLong("origin_id")).put("s", p.optLong("origin", 1)).put("name", p.optString("name"))
                .put("avatar", p.optString("headurl").replace("$server", b.url())).put("level", p.optInt("level", 1));
    }

    void onOpen(WebSocket conn, long roomId, long originId) throws Exception {
        members.computeIfAbsent(roomId, k -> ConcurrentHashMap.newKeySet()).add(conn);
        JSONObject p = person(String.valueOf(originId));
        if (p == null) return; // a visitor not signed in comes in unannounced
        send(roomId, new JSONObject().put("t", TYPE_ENTER).put("i", originId)
                .put("m", new JSONObject().put("u", liveUser(p)).put("m", p.optString("name") + " came in").put("ea", p.optLong("enter_anim"))));
    }

    void onMessage(long roomId, long originId, String text) throws Exception {
        JSONObject message = new JSONObject(text);
        JSONObject m = message.optJSONObject("m");
        if (m == null) message.put("m", m = new JSONObject());
        JSONObject p = person(String.valueOf(originId));
        if (p != null) m.put("u", liveUser(p));
        send(roomId, message);
    }

    /** The socket server; one a run, handing its connections to the rooms of the running backend. */
    static class Socket extends WebSocketServer {
        volatile RoomEndpoints rooms;

        Socket(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            try {
                URI uri = URI.create(handshake.getResourceDescriptor());
                Map<String, String> params = new HashMap<>();
                for (String pair : uri.getRawQuery().split("&")) {
                    int i = pair.indexOf('=');
                    params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
                if (!uri.getPath().equals("/access") || !rooms.b.signed(params)) {
                    conn.close(4001, "bad request");
                    return;
                }
                long roomId = Long.parseLong(params.get("room_id")), who = Long.parseLong(params.getOrDefault("source_id", "0"));
                conn.setAttachment(new long[]{roomId, who});
                synchronized (rooms.b) {
                    rooms.onOpen(conn, roomId, who);
                }
            } catch (Exception e) {
                conn.close(4001, String.valueOf(e));
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            long[] a = conn.getAttachment();
            if (a == null) return;
            try {
                synchronized (rooms.b) {
                    rooms.onMessage(a[0], a[1], message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            long[] a = conn.getAttachment();
            Set<WebSocket> in = a != null ? rooms.members.get(a[0]) : null;
            if (in != null) in.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
        }
    }
}
