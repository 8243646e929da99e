// Backend replacement: the one-to-one calls. HTTP: the room and its socket address, anchors going
// online and offline, price and settings, the recommended anchor, the call check, a user's card, reports; the anchors'
// avatars are served as files ("$server" in the seed's addresses stands for this server).
// WebSocket (/access1v1 at the default ws port of a loopback address, 127.0.0.N, as the app uses plain
// ws for a bare IP or a ws:// address; the room answer names it): keeps each room's round, relays dial requests (121) as dial responses (122) between the two
// parties' sockets, relays chat, gifts and game requests, answers heartbeats; a resume (RECONNECT) of a round that is gone is
// answered -419. The user pays each started minute of a call at the anchor's
// price and each gift at the config's price from the balance (Backend.user; -421 when short), and is sent the balance left (14); when it can't pay the
// next minute both get the balance alert (8, alert type 1), and the call ends when that minute comes unpaid.
// An unanswered ring ends for both after ring_seconds; an anchor's invitation needs no socket of the user.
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
import java.util.concurrent.ConcurrentHashMap;

import qsbk.app.core.net.UrlConstants;

public class OvoEndpoints {
    public static final int WS_PORT = 80;
    static final int IDLE = 0, RINGING = 2, CALLING = 3;
    static final int DIAL = 1, CLOSE = 2, ACCEPT = 3, RECONNECT = 4, ANCHOR_DIAL = 5, USER_ACCEPT = 6, CHARGE_SUCCESS = 7, HEART_BEAT = 999;
    public static final int ERR_OFFLINE = -431, ERR_BUSY = -432, ERR_NO_GENDER = -534, ERR_NO_PRIVILEGE = -509, ERR_BALANCE = -421, ERR_NO_AUTH = -422, ERR_NO_ROUND = -419;
    static final java.util.concurrent.ScheduledExecutorService CHARGER = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ovo-charge");
        t.setDaemon(true);
        return t;
    });

    /** The socket server's address of the last backend made (the app's, in a test). */
    public static volatile String sHost;
    private static volatile OvoEndpoints sLast;
    Backend b;
    Relay relay;

    /** A call between an anchor and a user. */
    static class Round {
        long id, room;
        String anchor, user, caller;
        int status = RINGING, callType = 1;
        long connectedAt, gifts, coupons;
        java.util.concurrent.ScheduledFuture<?> charge;
    }

    final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();
    final Map<Long, Round> rounds = new HashMap<>();
    static final java.util.Timer RING_TIMER = new java.util.Timer("ovo-ring", true);
    long nextRound = 1;

    public void register(Backend b) throws Exception {
        this.b = b;
        for (int i = 0; i < ovo().getJSONArray("anchors").length(); i++) ResourceEndpoints.image(b, ovo().getJSONArray("anchors").getJSONObject(i).getString("headurl"));
        b.state.getJSONObject("pages").put("/web/ovo_privilege.html", "<html><body>Apply for the one-to-one privilege</body></html>");
        sLast = this;
        relay = new Relay(this, freeAddress());
        sHost = relay.getAddress().getAddress().getHostAddress();
        relay.setReuseAddr(true);
        relay.start();
        b.on(UrlConstants.LIVE_ROOM_ONE_VS_ONE, this::room);
        b.on(UrlConstants.ONE_VS_ONE_CALL_VALID, call -> {
            // the caller must have a gender, and an online anchor (who takes calls on the own screen) the privilege
            JSONObject me = me(call);
            if (me != null && me.optString("gender").isEmpty()) return Backend.error(ERR_NO_GENDER, "请先设置性别");
            if (me != null && me.optBoolean("online") && me.optInt("privilege", isAnchor(me) ? 1 : 0) == 0) {
                return Backend.error(ERR_NO_PRIVILEGE, "没有一对一权限");
            }
            JSONObject anchor = person(call.param("query_source_id"));
            if (anchor == null || !online(anchor)) return Backend.error(ERR_OFFLINE, "对方不在线");
            return new JSONObject();
        });
        b.on(UrlConstants.ONE_VS_ONE_USER_INFO, call -> {
            String id = call.path.substring(call.path.lastIndexOf('/') + 1);
            JSONObject p = null;
            for (JSONObject x : all()) if (x.optString("id").equals(id) || x.optString("origin_id").equals(id)) p = x;
            if (p == null) return Backend.error(-404, "no such user");
            JSONObject me = me(call), follows = me != null ? b.user(me.optString("origin_id")) : null;
            JSONObject answer = new JSONObject(p.toString()).put("avatar", p.optString("headurl"))
                    .put("is_follow", follows != null && follows.optJSONArray("follows") != null && follows.getJSONArray("follows").toString().contains("\"" + p.optString("origin_id") + "\""));
            if (p.has("price")) answer.put("price1v1", p.getInt("price") + "钻/分钟");
            return ListsEndpoints.withServer(b, answer);
        });
        b.on(UrlConstants.ONE_VS_ONE_USER_SWITCH_OP, call -> {
            JSONObject me = me(call);
            if (me != null) me.put("disturb_on", call.param("disturb_on"));
            return new JSONObject();
        });
        b.on(UrlConstants.ONE_VS_ONE_CONFIG, call -> {
            JSONObject me = me(call);
            if (me == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
            JSONObject config = new JSONObject(ovo().getJSONObject("config").toString());
            config.put("cover", me.optString("cover", "")).put("income", me.optDouble("income", 0))
                    .put("my_price", me.optInt("price", 30)).put("callOnHold", me.optBoolean("online"))
                    .put("allow_free_card", me.optInt("allow_free_card") == 1);
            config.getJSONObject("permission_req").put("rdt_url", b.url() + config.getJSONObject("permission_req").getString("rdt_url"));
            return new JSONObject().put("data1v1", config);
        });
        b.on(UrlConstants.ONE_VS_ONE_MODIFY_PRICE, call -> {
            JSONObject me = me(call);
            if (me == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
            if ("-1".equals(call.param("type"))) me.put("allow_free_card", Integer.parseInt(call.param("val")));
            else me.put("price", Integer.parseInt(call.param("val")));
            return new JSONObject();
        });
        b.on(UrlConstants.ONE_VS_ONE_ONLINE, call -> {
            JSONObject me = me(call);
            if (me == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
            if (!isAnchor(me)) ovo().getJSONArray("anchors").put(me);
            me.put("online", true).put("status", 1).put("room_id", roomOf(me));
            if (call.param("location") != null) me.put("location", call.param("location"));
            return roomAnswer(roomOf(me));
        });
        b.on(UrlConstants.ONE_VS_ONE_OFFLINE, call -> {
            JSONObject me = me(call);
            if (me != null) me.put("online", false).put("status", 0);
            return new JSONObject();
        });
        b.on(UrlConstants.ONE_VS_ONE_NEW_STREAM, call -> {
            JSONObject me = me(call);
            if (me == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
            me.put("streaming", true);
            return new JSONObject().put("publish_url", b.pushUrl(me.optLong("origin_id")))
                    .put("profit", me.optDouble("income", 0)).put("view", me.optInt("view")).put("date", me.optInt("date"));
        });
        b.on(UrlConstants.ONE_VS_ONE_CLOSE_STREAM, call -> {
            JSONObject me = me(call);
            if (me != null) me.put("streaming", false);
            return new JSONObject();
        });
        b.on(UrlConstants.ONE_VS_ONE_RECOMMEND, call -> {
            JSONObject me = me(call);
            JSONArray anchors = ovo().getJSONArray("anchors");
            int seen = ovo().optInt("recommended");
            for (int i = 0; i < anchors.length(); i++) {
                JSONObject a = anchors.getJSONObject((seen + i) % anchors.length());
                if (a.optInt("status") == 1 && (me == null || a.optLong("origin_id") != me.optLong("origin_id"))) {
                    ovo().put("recommended", (seen + i + 1) % anchors.length());
                    return new JSONObject().put("recommend_list", oneVsOne(a, me)).put("popup_ts", ovo().optInt("popup_ts", 10));
                }
            }
            return Backend.error(-404, "暂无在线主播");
        });
        b.on(UrlConstants.USER_FOLLOW_NEW, call -> {
            JSONObject me = me(call);
            if (me == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
            JSONObject user = b.user(me.optString("origin_id"));
            JSONArray follows = user.optJSONArray("follows");
            if (follows == null) user.put("follows", follows = new JSONArray());
            if (!follows.toString().contains("\"" + call.param("f_uid") + "\"")) follows.put(call.param("f_uid"));
            return new JSONObject();
        });
        b.on(UrlConstants.ONE_VS_ONE_REPORT, call -> {
            // kept for review: who reports whom in which round, and why
            JSONObject me = me(call);
            if (me == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
            JSONArray reports = ovo().optJSONArray("reports");
            if (reports == null) ovo().put("reports", reports = new JSONArray());
            reports.put(new JSONObject().put("from", me.optLong("origin_id")).put("round_id", call.param("round_id"))
                    .put("to_id", call.param("to_id")).put("to_source", call.param("to_source")).put("comment", call.param("comment")));
            return new JSONObject();
        });
        b.on(UrlConstants.USER_GENDER, call -> {
            JSONObject me = me(call);
            if (me == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
            me.put("gender", call.param("gender"));
            return new JSONObject().put("gender", me.getString("gender"));
        });
        b.on(UrlConstants.AUTH_IS_VERIFIED, call -> {
            JSONObject me = me(call);
            return new JSONObject().put("code", me != null ? me.optInt("verify_code") : 0).put("manual", me != null ? me.optInt("verify_manual") : 0);
        });
        b.on(UrlConstants.ONE_VS_ONE_QUERY, call -> {
            JSONObject p = null;
            for (JSONObject x : all()) if (x.optString("id").equals(call.param("user_id"))) p = x;
            if (p == null) return new JSONObject().put("room_id", 0).put("privilege", 0);
            return oneVsOne(p, null).put("privilege", p.optInt("privilege", isAnchor(p) ? 1 : 0))
                    .put("room_id", p.optBoolean("online") ? roomOf(p) : 0);
        });
    }

    JSONObject ovo() {
        return b.state.optJSONObject("ovo");
    }

    Iterable<JSONObject> all() throws Exception {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (String key : new String[]{"anchors", "users"}) {
            JSONArray a = ovo().getJSONArray(key);
            for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        }
        return list;
    }

    static boolean online(JSONObject anchor) {
        return anchor.optBoolean("online", anchor.optInt("status") == 1);
    }

    boolean isAnchor(JSONObject p) throws Exception {
        JSONArray a = ovo().getJSONArray("anchors");
        for (int i = 0; i < a.length(); i++) if (a.get(i) == p) return true;
        return false;
    }

    /** The person of origin id originId, a new user when unknown. */
    JSONObject person(String originId) throws Exception {
        if (originId == null || originId.isEmpty() || "0".equals(originId)) return null;
        for (JSONObject p : all()) if (p.optString("origin_id").equals(originId)) return p;
        JSONObject p = new JSONObject().put("origin_id", Long.parseLong(originId)).put("origin", 1)
                .put("id", Long.parseLong(originId)).put("name", "user" + originId).put("balance", 0);
        ovo().getJSONArray("users").put(p);
        return p;
    }

    /** Who calls: source_id, else the signed-in user. */
    JSONObject me(Backend.Call call) throws Exception {
        String id = call.param("source_id");
        if (id == null && call.user() != null) id = call.user().optString("origin_id");
        if (id == null && call.headers.get("token") != null) {
            for (JSONObject p : all()) if (call.headers.get("token").equals(p.optString("token"))) return p;
        }
        return person(id);
    }

    long roomOf(JSONObject anchor) {
        return anchor.optLong("room_id", 10000 + anchor.optLong("origin_id"));
    }

    /** True when the last backend made has no open socket and no round left (a test's calls are over). */
    public static boolean idle() {
        return sLast.sockets.isEmpty() && sLast.rounds.isEmpty();
    }

    JSONObject ownerOf(long room) throws Exception {
        JSONArray a = ovo().getJSONArray("anchors");
        for (int i = 0; i < a.length(); i++) if (roomOf(a.getJSONObject(i)) == room) return a.getJSONObject(i);
        return null;
    }

    JSONObject oneVsOne(JSONObject a, JSONObject me) throws Exception {
        JSONObject author = new JSONObject();
        for (String k : new String[]{"id", "origin", "origin_id", "name", "headurl", "age", "gender", "location", "intro", "nick_id"}) {
            if (a.has(k)) author.put(k, a.get(k));
        }
        return ListsEndpoints.withServer(b, new JSONObject().put("room_id", roomOf(a)).put("author", author).put("status", a.optInt("status"))
                .put("state", a.optString("state")).put("price", a.optInt("price")).put("audio_price", a.optInt("audio_price"))
                .put("hdl_live_url", a.optString("hdl_live_url")).put("allow_free_card", a.optInt("allow_free_card"))
                .put("free_cnt", me != null ? me.optInt("free_card") : 0).put("is1v1", 1));
    }

    /**
     * A loopback address whose ws port is free: each backend of a run (one a test sandbox) has its
     * own socket server there.
     */
    static InetSocketAddress freeAddress() throws Exception {
        for (int n = 1; n < 255; n++) {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0." + n), WS_PORT);
            try (java.net.ServerSocket probe = new java.net.ServerSocket()) {
                probe.setReuseAddress(true);
                probe.bind(address);
                return address;
            } catch (java.io.IOException inUse) {
                // taken by another backend of this run
            }
        }
        throw new java.io.IOException("no free loopback address for the socket server");
    }

    JSONObject roomAnswer(long room) throws Exception {
        return new JSONObject().put("roomID", room).put("srvIP", relay.getAddress().getAddress().getHostAddress()).put("template", new JSONObject())
                .put("room_status", new JSONObject().put("status", 1));
    }

    JSONObject room(Backend.Call call) throws Exception {
        long room = Long.parseLong(call.param("room_id"));
        JSONObject anchor = ownerOf(room);
        if (anchor == null) return Backend.error(-404, "房间不存在");
        JSONObject answer = roomAnswer(room);
        JSONObject me = me(call);
        if (me != anchor) {
            answer.getJSONObject("room_status").put("status", online(anchor) ? 1 : 0);
            answer.put("freeCardCnt", me != null ? me.optInt("free_card") : 0);
            answer.put("anchor_info", new JSONObject().put("user_id", anchor.optLong("id")).put("source", anchor.optLong("origin"))
                    .put("name", anchor.optString("name")).put("avatar", anchor.optString("headurl")).put("vip", anchor.optInt("vip"))
                    .put("price", anchor.optInt("price")).put("audio_price", anchor.optInt("audio_price")));
            answer.put("sys_msg", "请文明聊天");
        }
        return ListsEndpoints.withServer(b, answer);
    }

    // ------------------------------------------------------------------ socket

    static String key(long source, long sourceId) {
        return source + ":" + sourceId;
    }

    void send(String who, int type, JSONObject m) {
        WebSocket socket = who != null ? sockets.get(who) : null;
        if (socket != null && socket.isOpen()) {
            try {
                socket.send(new JSONObject().put("t", type).put("m", m).toString());
            } catch (Exception ignored) {
            }
        }
    }

    JSONObject personOfKey(String who) throws Exception {
        return person(who.substring(who.indexOf(':') + 1));
    }

    Round roundOf(String who) {
        for (Round r : rounds.values()) if (who.equals(r.anchor) || who.equals(r.user)) return r;
        return null;
    }

    JSONObject dialState(Round r, int status) throws Exception {
        JSONObject anchor = personOfKey(r.anchor), user = personOfKey(r.user);
        JSONObject m = new JSONObject().put("status", status).put("roundId", r.id).put("callType", r.callType)
                .put("duration", ovo().optInt("ring_seconds", 30))
                .put("anchorId", anchor.optLong("origin_id")).put("anchorSource", anchor.optLong("origin"))
                .put("anchorName", anchor.optString("name")).put("anchorAvatar", anchor.optString("headurl"))
                .put("userId", user.optLong("origin_id")).put("userSource", user.optLong("origin"))
                .put("userName", user.optString("name")).put("userAvatar", user.optString("headurl"));
        if (r.status == CALLING) {
            m.put("duration", (System.currentTimeMillis() - r.connectedAt) / 1000).put("channel", "ovo_" + r.id)
                    .put("micAnchorId", anchor.optInt("origin_id")).put("micUserId", user.optInt("origin_id"))
                    .put("pushUrl", b.pushUrl(anchor.optLong("origin_id")))
                    .put("couponCount", r.coupons).put("giftCount", r.gifts);
        }
        return ListsEndpoints.withServer(b, m);
    }

    void error(String who, int code, String msg) throws Exception {
        send(who, 99, new JSONObject().put("c", code).put("m", msg));
    }

    synchronized void onMessage(String who, long room, String text) throws Exception {
        JSONObject msg = new JSONObject(text);
        JSONObject m = msg.optJSONObject("m");
        Round r = roundOf(who);
        String peer = r == null ? null : who.equals(r.anchor) ? r.user : r.anchor;
        switch (msg.optInt("t")) {
            case 121:
                onDial(who, room, m, r, peer);
                break;
            case 1:
                if (m == null || m.optString("c").trim().isEmpty()) return;
                JSONObject me = personOfKey(who);
                JSONObject line = new JSONObject().put("c", m.optString("c")).put("e", m.optLong("e"))
                        .put("u", new JSONObject().put("i", me.optLong("origin_id")).put("s", me.optLong("origin")).put("name", me.optString("name")));
                send(who, 1, line);
                send(peer, 1, line);
                break;
            case 6:
                if (r == null || m == null) return;
                JSONObject gift = b.gift(m);
                if (gift == null) {
                    error(who, -1, "礼物不存在");
                    return;
                }
                if (!pay(who, gift.optLong("pr"))) return;
                r.gifts++;
                m.put("t", r.id);
                send(who, 6, m);
                send(peer, 6, m);
                break;
            case 123:
                JSONObject game = new JSONObject().put("g", m != null ? m.optInt("g") : 0).put("e", 1)
                        .put("u", new JSONObject().put("name", personOfKey(who).optString("name"))).put("m", "发起了游戏");
                send(who, 124, game);
                send(peer, 124, game);
                break;
        }
    }

    private void onDial(String who, long room, JSONObject m, Round r, String peer) throws Exception {
        int type = m != null ? m.optInt("type") : 0;
        JSONObject owner = ownerOf(room);
        String anchorKey = owner == null ? null : key(owner.optLong("origin"), owner.optLong("origin_id"));
        if (type == HEART_BEAT) {
            send(who, 122, new JSONObject().put("status", 999).put("heartBeatStatus", r == null ? IDLE : r.status));
        } else if (type == DIAL || type == ANCHOR_DIAL && who.equals(anchorKey) && r == null && m.optLong("userId") > 0
                && !key(m.optLong("userSource"), m.optLong("userId")).equals(who)) {
            boolean fromAnchor = type == ANCHOR_DIAL;
            String callee = fromAnchor ? key(m.optLong("userSource"), m.optLong("userId")) : anchorKey;
            // an anchor's invitation needs no socket of the user: the invited user's screen opens with the room id
            if (r != null) {
                error(who, ERR_BUSY, "通话中");
            } else if (callee == null || !fromAnchor && (!sockets.containsKey(callee) || !online(owner))) {
                error(who, ERR_OFFLINE, "对方不在线");
            } else if (!fromAnchor && owner.optBoolean("auth_required") && personOfKey(who).optInt("verify_code") == 0) {
                error(who, ERR_NO_AUTH, "视频聊天需要先完成实名认证");
            } else if (roundOf(callee) != null) {
                error(who, ERR_BUSY, "对方正在通话中");
            } else if (!fromAnchor && balance(personOfKey(who)) < price(owner, m.optInt("callType", 1))) {
                error(who, ERR_BALANCE, "余额不足");
            } else {
                Round nr = new Round();
                nr.id = nextRound++;
                nr.room = room;
                nr.anchor = anchorKey;
                nr.user = fromAnchor ? callee : who;
                nr.caller = who;
                nr.callType = m.optInt("callType", 1);
                rounds.put(nr.id, nr);
                send(who, 122, dialState(nr, fromAnchor ? 9 : 1));
                send(callee, 122, dialState(nr, fromAnchor ? 10 : 2));
                RING_TIMER.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        ringOver(nr);
                    }
                }, 1000L * ovo().optInt("ring_seconds", 30));
            }
        } else if ((type == ACCEPT || type == USER_ACCEPT) && r != null && r.status == RINGING && !who.equals(r.caller)) {
            r.status = CALLING;
            r.connectedAt = System.currentTimeMillis();
            send(r.anchor, 122, dialState(r, 3));
            send(r.user, 122, dialState(r, 3));
            charge(r);
        } else if (type == CLOSE && r != null) {
            end(r, who);
        } else if (type == RECONNECT && r == null) {
            error(who, ERR_NO_ROUND, "通话已结束");
        } else if ((type == RECONNECT || type == ANCHOR_DIAL) && r != null) {
            send(who, 122, dialState(r, r.status == CALLING ? 7 : who.equals(r.caller) ? 1 : 2));
        } else if (type == CHARGE_SUCCESS && r != null) {
            send(r.anchor, 122, dialState(r, 11));
            send(r.user, 122, dialState(r, 11));
        }
    }

    /** An unanswered ring ends for both after ring_seconds. */
    synchronized void ringOver(Round r) {
        if (rounds.get(r.id) != r || r.status != RINGING) return;
        rounds.remove(r.id);
        try {
            JSONObject state = dialState(r, 4).put("alert", "对方无应答");
            send(r.anchor, 122, state);
            send(r.user, 122, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Ends the round that who leaves: a ringing one is cancelled for the other, a call ends for both. */
    void end(Round r, String who) throws Exception {
        rounds.remove(r.id);
        if (r.charge != null) r.charge.cancel(false);
        String other = who.equals(r.anchor) ? r.user : r.anchor;
        if (r.status == CALLING) {
            JSONObject state = dialState(r, 5);
            send(who, 122, state);
            send(other, 122, state);
        } else {
            send(other, 122, dialState(r, 4).put("alert", "对方已挂断"));
        }
    }

    long balance(JSONObject person) throws Exception {
        return b.user(person.optString("origin_id")).optLong("balance");
    }

    int price(JSONObject anchor, int callType) {
        return anchor.optInt(callType == 2 ? "audio_price" : "price");
    }

    /** Takes price from who's balance and sends who the balance left; false (and -421) when it is short. */
    boolean pay(String who, long price) throws Exception {
        JSONObject user = b.user(personOfKey(who).optString("origin_id"));
        if (user.optLong("balance") < price) {
            error(who, ERR_BALANCE, "余额不足");
            return false;
        }
        user.put("balance", user.optLong("balance") - price);
        send(who, 14, new JSONObject().put("b", user.optLong("balance")).put("p", user.optLong("package_coin")));
        return true;
    }

    /**
     * The user pays the minute of round r that starts now; a call that can't be paid ends. When the balance
     * left can't pay the next minute both are alerted; the next minute is charged when it comes.
     */
    synchronized void charge(Round r) throws Exception {
        if (rounds.get(r.id) != r) return;
        int price = price(ownerOf(r.room), r.callType);
        if (balance(personOfKey(r.user)) < price) {
            end(r, r.user);
            return;
        }
        pay(r.user, price);
        int minute = ovo().optInt("charge_seconds", 60);
        if (balance(personOfKey(r.user)) < price) {
            JSONObject alert = dialState(r, 8).put("alertType", 1).put("duration", minute).put("alert", "余额不足，请尽快充值");
            send(r.user, 122, alert);
            send(r.anchor, 122, alert);
        }
        r.charge = CHARGER.schedule(() -> {
            try {
                charge(r);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, minute, java.util.concurrent.TimeUnit.SECONDS);
    }

    synchronized void onClose(String who) throws Exception {
        Round r = roundOf(who);
        if (r != null) end(r, who);
    }

    /** The socket server; one a run, handing its connections to the endpoints of the running backend. */
    static class Relay extends WebSocketServer {
        final OvoEndpoints ovo;

        Relay(OvoEndpoints ovo, InetSocketAddress address) {
            super(address);
            this.ovo = ovo;
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            try {
                URI uri = URI.create(handshake.getResourceDescriptor());
                Map<String, String> params = new HashMap<>();
                Backend.readParams(params, uri.getRawQuery());
                if (!uri.getPath().equals("/access1v1") || !ovo.b.signed(params)) {
                    conn.close(4001, "bad request");
                    return;
                }
                String who = key(Long.parseLong(params.get("source")), Long.parseLong(params.get("source_id")));
                conn.setAttachment(new Object[]{who, Long.parseLong(params.get("room_id")), ovo});
                WebSocket old = ovo.sockets.put(who, conn);
                if (old != null && old != conn) old.close(4002, "replaced");
            } catch (Exception e) {
                conn.close(4001, String.valueOf(e));
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            Object[] a = conn.getAttachment();
            if (a == null) return;
            try {
                ((OvoEndpoints) a[2]).onMessage((String) a[0], (Long) a[1], message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            Object[] a = conn.getAttachment();
            if (a == null) return;
            OvoEndpoints ovo = (OvoEndpoints) a[2];
            if (ovo.sockets.remove(a[0], conn)) {
                try {
                    ovo.onClose((String) a[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
        }
    }
}
