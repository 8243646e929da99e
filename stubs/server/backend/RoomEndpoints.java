// Backend replacement: the live rooms (the rooms of state "lives", which the lists show). HTTP: a room and
// its socket address (a room that is gone answers status 0), starting and closing a broadcast, the live cover. WebSocket (/access on 127.0.0.1, a free port): the room's
// members; a joining member is announced with an enter message (type 2, with their enter effect as ld2) and is sent
// their balance (14), and what a member sends is passed to the whole room with the sender filled in; a gift (6) is
// paid at the config's price from the sender's balance (Backend.user), who is sent the balance left (14), or an error
// (99) when it is short; closing a room sends the close message (12).
// The records of a red envelope (state "red_envelopes": id -> count and those robbed) are paged. A report of a
// user by a signed-in user is kept (state "reports"). PK: the other live anchors with their state (state "pk" by
// origin id: status, a cool-down of seconds counted from the first list); an invited anchor is in a PK (status 1).
// The rooms' activity pictures are served as files.
package backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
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
        for (java.util.Iterator<String> rooms = live().getJSONObject("rooms").keys(); rooms.hasNext(); ) {
            JSONArray activities = live().getJSONObject("rooms").getJSONObject(rooms.next()).optJSONArray("activities");
            for (int i = 0; activities != null && i < activities.length(); i++) ResourceEndpoints.image(b, activities.getJSONObject(i).getString("pic_url"));
        }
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
            JSONObject me = me(call);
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
            return socketAnswer(room).put("push_url", b.pushUrl(room.getLong("room_id")));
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
        b.on(UrlConstants.GAME_MINING_CONFIG, call -> {
            JSONObject me = me(call);
            if (me == null) return Backend.error(Backend.ERR_NOT_LOGIN, "not signed in");
            long roomId = Long.parseLong(call.params.getOrDefault("room_id", "0"));
            JSONObject config = new JSONObject().put("show_g", 3).put("big_url", b.url() + "/web/mining_big.html")
                    .put("my_url", b.url() + "/web/mining_my.html");
            for (String tp : new String[]{"s", "g"}) {
                JSONObject seed = mining().getJSONObject(tp), mine = mine(roomId, tp);
                JSONArray items = new JSONArray();
                JSONArray cells = mine.getJSONArray("cells");
                for (int i = 0; i < cells.length(); i++) {
                    JSONObject cell = cells.getJSONObject(i);
                    items.put(cell.optBoolean("dug") ? cell : new JSONObject().put("i", i));
                }
                config.put(tp + "_mine_info", new JSONObject().put("mine_tp", tp.equals("s") ? "1" : "2")
                        .put("round_id", mine.getLong("round_id")).put("items", items))
                        .put(tp + "_free_cnt", free(me).getInt(tp)).put(tp + "_cost", seed.getInt("cost"))
                        .put(tp + "_cost_tips", seed.optString("cost_tips")).put(tp + "_free_toast", seed.optString("free_toast"));
            }
            return config.put("coin", wallet(me).optLong("balance")).put("package_coin", wallet(me).optLong("package_coin"));
        });
        b.on(UrlConstants.GAME_MINING_NOTICE, call -> {
            JSONObject records = mining().optJSONObject("records");
            return new JSONObject().put("itv_ts", mining().getInt("notice_seconds"))
                    .put("s_records", records != null ? records.optJSONArray("s") : new JSONArray())
                    .put("g_records", records != null ? records.optJSONArray("g") : new JSONArray());
        });
        // a dig: the round must be the mine's (-295 otherwise), a free dig is used first, else the
        // price is paid from the diamonds (coin_type 0) or the package coins (-275 when short)
        b.on(UrlConstants.GAME_MINING_DRAW, call -> {
            JSONObject me = me(call);
            if (me == null) return Backend.error(Backend.ERR_NOT_LOGIN, "not signed in");
            long roomId = Long.parseLong(call.param("room_id"));
            String tp = "2".equals(call.param("mine_tp")) ? "g" : "s";
            JSONObject mine = mine(roomId, tp);
            if (mine.getLong("round_id") != Long.parseLong(call.param("round_id"))) return Backend.error(-295, "This round is over");
            int idx = Integer.parseInt(call.param("mine_idx"));
            JSONArray cells = mine.getJSONArray("cells");
            if (idx < 0 || idx >= cells.length()) return Backend.error(-1, "no such cell");
            JSONObject cell = cells.getJSONObject(idx);
            if (cell.optBoolean("dug")) return Backend.error(-1, "This cell is dug");
            JSONObject free = free(me), wallet = wallet(me);
            if (free.getInt(tp) > 0) {
                free.put(tp, free.getInt(tp) - 1);
            } else {
                String purse = "1".equals(call.param("coin_type")) ? "package_coin" : "balance";
                int cost = mining().getJSONObject(tp).getInt("cost");
                if (wallet.optLong(purse) < cost) return Backend.error(-275, "Not enough balance");
                wallet.put(purse, wallet.optLong(purse) - cost);
            }
            cell.put("dug", true);
            JSONObject records = mining().optJSONObject("records");
            if (records == null) mining().put("records", records = new JSONObject().put("s", new JSONArray()).put("g", new JSONArray()));
            records.getJSONArray(tp).put(me.optString("name") + " " + cell.getString("n") + "x" + cell.getInt("c"));
            send(roomId, new JSONObject().put("t", 222).put("m", new JSONObject().put("gid", 1026).put("t", tp.equals("s") ? "1" : "2")
                    .put("i", idx).put("g", cell.getLong("g")).put("p", cell.getLong("gi")).put("n", cell.getString("n"))
                    .put("c", cell.getInt("c")).put("b", cell.optInt("big")).put("u", liveUser(me))));
            JSONObject item = new JSONObject(cell.toString());
            boolean allDug = true;
            for (int i = 0; i < cells.length(); i++) allDug &= cells.getJSONObject(i).optBoolean("dug");
            if (allDug) newRound(mine, tp);
            return new JSONObject().put("s_free_cnt", free.getInt("s")).put("g_free_cnt", free.getInt("g")).put("draw_item", item)
                    .put("coin", wallet.optLong("balance")).put("package_coin", wallet.optLong("package_coin"));
        });
        b.on(UrlConstants.GAME_MINING_CLOSE, call -> new JSONObject());
        b.on(UrlConstants.LIVE_RED_ENVELOPES_RECORD, call -> {
            JSONObject red = live().getJSONObject("red_envelopes").optJSONObject(call.param("id"));
            if (red == null) return Backend.error(-1, "no such red envelope");
            JSONArray robbed = red.getJSONArray("robbed"), records = new JSONArray();
            for (int i = 0; i < robbed.length(); i++) {
                JSONObject r = robbed.getJSONObject(i);
                records.put(new JSONObject().put("user", liveUser(person(r.getString("origin_id")))).put("coin", r.getLong("coin")));
            }
            return Backend.page(call, records, "items").put("info", new JSONObject().put("foldCount", robbed.length()).put("count", red.getInt("count")));
        });
        b.on(UrlConstants.LIVE_REPORT, call -> {
            if (call.user() == null) return Backend.error(Backend.ERR_NOT_LOGIN, "not signed in");
            if (!live().has("reports")) live().put("reports", new JSONArray());
            live().getJSONArray("reports").put(new JSONObject(call.params));
            return new JSONObject().put("msg", "Reported: " + call.param("c_content"));
        });
        b.on(UrlConstants.LIVE_PK_LIST, call -> {
            JSONObject me = me(call);
            if (me == null) return Backend.error(Backend.ERR_NOT_LOGIN, "not signed in");
            JSONArray lives = b.state.getJSONArray("lives"), anchors = new JSONArray();
            for (int i = 0; i < lives.length(); i++) {
                JSONObject a = lives.getJSONObject(i).getJSONObject("author");
                if (a.getLong("origin_id") == me.getLong("origin_id")) continue;
                JSONObject pk = live().getJSONObject("pk").optJSONObject(a.getString("origin_id"));
                long coolDown = 0;
                if (pk != null && pk.has("cool_down")) {
                    if (!pk.has("cool_until")) pk.put("cool_until", System.currentTimeMillis() + pk.getLong("cool_down") * 1000);
                    coolDown = Math.max(0, (pk.getLong("cool_until") - System.currentTimeMillis() + 999) / 1000);
                }
                anchors.put(new JSONObject().put("ID", a.getLong("origin_id")).put("Source", a.optLong("origin", 1)).put("Name", a.optString("name"))
                        .put("Avatar", a.optString("headurl").replace("$server", b.url())).put("CoolDown", coolDown)
                        .put("PKStatus", pk != null ? pk.optInt("status") : 0));
            }
            return new JSONObject().put("anchors", anchors);
        });
        b.on(UrlConstants.LIVE_PK_INVITE, call -> {
            if (me(call) == null) return Backend.error(Backend.ERR_NOT_LOGIN, "not signed in");
            JSONObject pk = live().getJSONObject("pk"), state = pk.optJSONObject(call.param("pk_id"));
            if (state != null && (state.optInt("status") == 1 || state.has("cool_until") && state.getLong("cool_until") > System.currentTimeMillis())) {
                return Backend.error(-1, "busy");
            }
            pk.put(call.param("pk_id"), new JSONObject().put("status", 1).put("room_id", call.param("room_id")));
            return new JSONObject();
        });
        b.on(UrlConstants.LIVE_COVER_DATA, call -> {
            JSONObject me = me(call);
            return new JSONObject().put("cover_url", me != null ? me.optString("cover", "") : "");
        });
    }

    JSONObject mining() throws Exception {
        return live().getJSONObject("mining");
    }

    /** The signed-in person (the user of the token header), or null for a guest. */
    JSONObject me(Backend.Call call) throws Exception {
        JSONObject user = call.user();
        return user == null ? null : person(user.optString("origin_id"));
    }

    /** The free digs a person has left in each mine. */
    JSONObject free(JSONObject person) throws Exception {
        if (!person.has("mining_free")) {
            person.put("mining_free", new JSONObject().put("s", mining().getJSONObject("s").getInt("free")).put("g", mining().getJSONObject("g").getInt("free")));
        }
        return person.getJSONObject("mining_free");
    }

    /** The mine tp ("s" silver, "g" gold) of a room: its round and cells. */
    JSONObject mine(long roomId, String tp) throws Exception {
        JSONObject mines = live().optJSONObject("mines");
        if (mines == null) live().put("mines", mines = new JSONObject());
        String key = roomId + tp;
        if (!mines.has(key)) {
            JSONObject mine = new JSONObject().put("round_id", 0);
            newRound(mine, tp);
            mines.put(key, mine);
        }
        return mines.getJSONObject(key);
    }

    void newRound(JSONObject mine, String tp) throws Exception {
        JSONArray seed = mining().getJSONObject(tp).getJSONArray("items"), cells = new JSONArray();
        for (int i = 0; i < seed.length(); i++) {
            JSONObject item = seed.getJSONObject(i);
            cells.put(new JSONObject().put("i", i).put("g", item.getLong("g")).put("gi", item.getLong("g")).put("n", item.getString("n"))
                    .put("c", item.getInt("c")).put("big", item.optInt("big")));
        }
        mine.put("round_id", mine.getLong("round_id") + 1).put("cells", cells);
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

    /** The user who holds a person's diamonds (balance) and package coins. */
    JSONObject wallet(JSONObject person) throws Exception {
        return b.user(person.optString("origin_id"));
    }

    /** Sends the member of the room with this origin id (person p) the balance. */
    void sendBalance(long roomId, long originId, JSONObject p) throws Exception {
        JSONObject wallet = wallet(p);
        sendTo(roomId, originId, new JSONObject().put("t", 14).put("m", new JSONObject().put("b", wallet.optLong("balance")).put("p", wallet.optLong("package_coin"))));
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

    /** How many members of the room have their socket open (a client sees its socket open a moment before this counts it). */
    public int open(long roomId) {
        Set<WebSocket> in = members.get(roomId);
        return in == null ? 0 : (int) in.stream().filter(WebSocket::isOpen).count();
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
                .put("avatar", p.optString("headurl").replace("$server", b.url())).put("level", p.optInt("level", 1))
                .put("ld2", p.optLong("enter_anim"));
    }

    void onOpen(WebSocket conn, long roomId, long originId) throws Exception {
        members.computeIfAbsent(roomId, k -> ConcurrentHashMap.newKeySet()).add(conn);
        JSONObject p = person(String.valueOf(originId));
        if (p == null) return; // a visitor not signed in comes in unannounced
        send(roomId, new JSONObject().put("t", TYPE_ENTER).put("i", originId)
                .put("m", new JSONObject().put("u", liveUser(p)).put("m", "came in")));
        sendBalance(roomId, originId, p);
    }

    void onMessage(long roomId, long originId, String text) throws Exception {
        JSONObject message = new JSONObject(text);
        JSONObject m = message.optJSONObject("m");
        if (m == null) message.put("m", m = new JSONObject());
        JSONObject p = person(String.valueOf(originId));
        if (p != null) m.put("u", liveUser(p));
        if (message.optInt("t") == 6) {
            JSONObject gift = b.gift(m);
            JSONObject wallet = p != null ? wallet(p) : null;
            if (gift == null || wallet == null || wallet.optLong("balance") < gift.optLong("pr") * Math.max(1, m.optInt("c"))) {
                sendTo(roomId, originId, new JSONObject().put("t", 99).put("m", new JSONObject().put("c", -421).put("m", gift == null ? "no such gift" : "balance too low")));
                return;
            }
            wallet.put("balance", wallet.optLong("balance") - gift.optLong("pr") * Math.max(1, m.optInt("c")));
            sendBalance(roomId, originId, p);
        }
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
                Backend.readParams(params, uri.getRawQuery());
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
