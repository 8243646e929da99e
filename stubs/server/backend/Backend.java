// The replacement of the app's backend: a small HTTP server on this machine that keeps its state in
// memory (seeded from stubs/server/data/*.json) and computes each answer from the request and that state.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Endpoints come from the classes of this package whose names end in "Endpoints": each has a
 * no-argument constructor and a method {@code void register(Backend b)} that calls
 * {@link #on(String, Endpoint)}. The endpoint's answer (a JSONObject) is sent as JSON; every API
 * call must carry the sign that NetRequest computes. A GET of a path under "pages" in the state
 * answers that HTML; anything else is a 404.
 */
public class Backend {
    public static final int ERR_SIGN = -100;
    public static final int ERR_NOT_LOGIN = -400;

    public interface Endpoint {
        JSONObject answer(Call call) throws Exception;
    }

    /** One request: its method, path, params (query and form), headers, and the backend. */
    public static class Call {
        public final String method, path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final Backend backend;
        /** The request body as sent; the endpoint may set the answer's HTTP status. */
        public byte[] body;
        public int status = 200;

        Call(Backend backend, String method, String path) {
            this.backend = backend;
            this.method = method;
            this.path = path;
        }

        public String param(String key) {
            return params.get(key);
        }

        public int intParam(String key, int defaultValue) {
            String value = params.get(key);
            return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
        }

        /** The signed-in user the "token" header names (state "users", by token), or null. */
        public JSONObject user() {
            String token = headers.get("token");
            JSONObject users = backend.state.optJSONObject("users");
            return token == null || users == null ? null : users.optJSONObject(token);
        }
    }

    private static Backend sRunning;

    public final JSONObject state = new JSONObject();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Endpoint> unsigned = new HashMap<>();
    /** Files served as they are (GET of their path), such as the gift resources. */
    public final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    private final Properties setting = new Properties();
    private HttpServer server;
    private final Map<String, Call> last = new java.util.concurrent.ConcurrentHashMap<>();

    public Backend() throws Exception {
        try (InputStream in = Backend.class.getResourceAsStream("/qsbk/app/core/net/server.properties")) {
            setting.load(in);
        }
        File[] seeds = new File("stubs/server/data").listFiles((dir, name) -> name.endsWith(".json"));
        if (seeds != null) {
            for (File seed : seeds) {
                JSONObject data = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
                for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    state.put(key, data.get(key));
                }
            }
        }
        File dir = new File(Backend.class.getResource("Backend.class").toURI()).getParentFile();
        String[] names = dir.list();
        java.util.Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith("Endpoints.class")) {
                Object area = Class.forName("backend." + name.substring(0, name.length() - 6)).getDeclaredConstructor().newInstance();
                area.getClass().getMethod("register", Backend.class).invoke(area, this);
            }
        }
    }

    /** Answers url's path (a full URL, such as a UrlConstants value, or a path) with endpoint. */
    public void on(String url, Endpoint endpoint) {
        endpoints.put(pathOf(url), endpoint);
    }

    /** The last call of url's endpoint, as it arrived. */
    public Call last(String url) {
        return last.get(pathOf(url));
    }

    private static String pathOf(String url) {
        String path = url.contains("://") ? url.substring(url.indexOf('/', url.indexOf("://") + 3)) : url;
        return path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
    }

    /** Answers url's path with endpoint for a client that is not the app's API (no sign; form bodies are not read as params). */
    public void onUnsigned(String url, Endpoint endpoint) {
        unsigned.put(URI.create(url).getPath(), endpoint);
    }

    public static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("err", code).put("err_msg", msg);
    }

    /** The address a broadcast of this id is pushed to, on this server's host (the publisher stand-in opens none). */
    String pushUrl(long id) {
        return url().replaceFirst("^http", "rtmp") + "/live/" + id;
    }

    /** The config's gift that a gift message's content (m) names by its "g"."i", or null. */
    JSONObject gift(JSONObject m) throws JSONException {
        return state.getJSONObject("config").getJSONObject("all_gift_data")
                .optJSONObject(String.valueOf(m.optJSONObject("g") != null ? m.getJSONObject("g").optLong("i") : 0));
    }

    /**
     * The replacement's user of this origin id, who holds the one balance ("balance"), package coins ("package_coin")
     * and follows ("follows", origin ids) that every area reads and charges: the account user (state "users"), else
     * the one-to-one anchor or user, the room person or a room's anchor; null when none.
     */
    public JSONObject user(String originId) throws JSONException {
        List<JSONObject> all = new java.util.ArrayList<>();
        JSONObject users = state.getJSONObject("users");
        for (java.util.Iterator<String> tokens = users.keys(); tokens.hasNext(); ) all.add(users.getJSONObject(tokens.next()));
        for (String[] people : new String[][]{{"ovo", "anchors"}, {"ovo", "users"}, {"live", "people"}}) {
            JSONArray list = state.getJSONObject(people[0]).getJSONArray(people[1]);
            for (int i = 0; i < list.length(); i++) all.add(list.getJSONObject(i));
        }
        JSONArray lives = state.getJSONArray("lives");
        for (int i = 0; i < lives.length(); i++) all.add(lives.getJSONObject(i).getJSONObject("author"));
        for (JSONObject user : all) if (user.optString("origin_id").equals(originId)) return user;
        return null;
    }

    /** count items (param "count", default 10) of page (param "page", from 1) of all, under key. */
    public static JSONObject page(Call call, JSONArray all, String key) throws JSONException {
        int page = call.intParam("page", 1), count = call.intParam("count", 10);
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * count; i < Math.min(all.length(), page * count); i++) items.put(all.get(i));
        return new JSONObject().put(key, items).put("page", page);
    }

    public Backend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The backend of this test run, started once on a free port; the app's domains are moved to it.
     */
    public static synchronized Backend startForApp() throws Exception {
        if (sRunning == null) {
            sRunning = new Backend().start(0);
            qsbk.app.core.net.UrlConstants.setApiDomain(sRunning.url());
            qsbk.app.core.net.UrlConstants.setLiveDomain(sRunning.url());
            qsbk.app.core.net.UrlConstants.setPayDomain(sRunning.url());
            qsbk.app.core.net.UrlConstants.setStaticDomain(sRunning.url());
            qsbk.app.core.net.UrlConstants.setExtensionDomainCache("upload", sRunning.url() + "/upload");
            qsbk.app.live.utils.DomainUtils.setDefaultUrl(qsbk.app.core.net.UrlConstants.DOMAIN_CONF);
        }
        // ARouter is set up once a run: the screens it opens without a context go to this test's app
        java.lang.reflect.Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, org.robolectric.RuntimeEnvironment.getApplication());
        return sRunning;
    }

    /** The backend started for the app (startForApp), or null. */
    public static synchronized Backend running() {
        return sRunning;
    }

    /** Runs the main looper until done is true (at most 10 s), as the answers arrive on it. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Call call = new Call(this, exchange.getRequestMethod(), path);
        readParams(call.params, exchange.getRequestURI().getRawQuery());
        call.body = exchange.getRequestBody().readAllBytes();
        Endpoint raw = unsigned.get(path);
        if (raw == null) readParams(call.params, new String(call.body, StandardCharsets.UTF_8));
        for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
            call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        int status = 200;
        String type = "application/json; charset=utf-8", body;
        byte[] file = files.get(path);
        try {
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) endpoint = endpoints.get(path.replaceAll("/[^/]+$", "/%s"));
            JSONObject pages = state.optJSONObject("pages");
            if (raw != null) {
                last.put(path, call);
                synchronized (this) {
                    body = raw.answer(call).toString();
                }
                status = call.status;
            } else if (endpoint != null) {
                last.put(path, call);
                synchronized (this) {
                    body = (signed(call.params) ? endpoint.answer(call) : error(ERR_SIGN, "bad sign")).toString();
                }
            } else if (file != null) {
                type = "application/octet-stream";
                body = null;
            } else if (pages != null && pages.has(path)) {
                type = "text/html; charset=utf-8";
                body = pages.getString(path);
            } else {
                status = 404;
                body = error(404, "no such path").toString();
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body == null ? file : body.getBytes(StandardCharsets.UTF_8);
        String range = call.headers.get("range");
        if (body == null && range != null && range.matches("bytes=\\d+-\\d*")) {
            // a file's part: "bytes=from-[to]"
            String[] ends = range.substring(6).split("-", -1);
            int from = Integer.parseInt(ends[0]), to = ends[1].isEmpty() ? file.length - 1 : Math.min(file.length - 1, Integer.parseInt(ends[1]));
            bytes = java.util.Arrays.copyOfRange(file, from, to + 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
            status = 206;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void readParams(Map<String, String> params, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The params' sign is the MD5 of the others, sorted and joined as k=v&k=v, plus a salt of the setting. */
    boolean signed(Map<String, String> params) throws Exception {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        String sign = sorted.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        for (String name : setting.stringPropertyNames()) {
            if (!name.startsWith("salt.")) continue;
            byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + setting.getProperty(name)).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) hex.append(String.format("%02x", b & 0xff));
            if (hex.toString().equals(sign)) return true;
        }
        return false;
    }

    /** Starts on the port of the app's setting (its api domain), or on args[0]. */
    public static void main(String[] args) throws Exception {
        Backend backend = new Backend();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(backend.setting.getProperty("api")).getPort();
        backend.start(port);
        System.out.println("backend listening on " + backend.url());
    }
}
