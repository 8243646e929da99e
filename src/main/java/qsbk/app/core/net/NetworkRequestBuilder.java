/*
 * Builds a request step by step from a URL, HTTP method, tag, silent flag, header and param maps,
 * and lifecycle callbacks, then hands everything to NetRequest's async executor as one composite
 * callback. Every on... registration goes into a single private NetworkCallbacks list, whatever
 * its event kind. That list forwards each event to all members in the order they were registered,
 * and it merges their headers and params. request() adds two more members that expose the
 * collected header and param maps, so all headers, params and callbacks should be set before it is
 * called.
 */
package qsbk.app.core.net;

import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.response.BaseResponse;

public class NetworkRequestBuilder {
    private String url;
    private int method;
    /**
     * Both maps stay null until a first entry is added, and request() only forwards them when they
     * are non-empty.
     */
    private Map<String, String> headerMap, paramMap;
    private String tag;
    private boolean isSilent;

    private final NetworkCallbacks callbacks = new NetworkCallbacks();

    /**
     * Same as buildMap(null, kvs), so it always returns a new HashMap.
     */
    public static Map<String, String> buildMap(String... kvs) {
        return buildMap(null, kvs);
    }

    public static Map<String, String> buildMap(Map<String, String> map, String... kvs) {
        if (map == null) map = new HashMap<String, String>();
        // Reads kvs as alternating key and value; with an odd count the last element is dropped,
        // and a single element adds nothing.
        if (kvs.length > 1) {
            int length = kvs.length;
            if (length % 2 != 0) length--;
            // The index moves twice per pass: for {"a","1","b","2","c"} length becomes 4, giving
            // pairs (0,1) and (2,3), and "c" is ignored.
            for (int i = 0; i < length - 1; i++) {
                String key = kvs[i++];
                String value = kvs[i];
                // A pair is skipped silently if its key is null or empty or its value is null; a
                // repeated key overwrites the earlier value in the same map.
                if (key != null && key.length() != 0 && value != null) map.put(key, value);
            }
        }
        return map;
    }

    /**
     * Starts a fresh builder with its own empty callback list; method stays 0, tag null and
     * isSilent false unless set.
     */
    public static NetworkRequestBuilder url(String url) {
        NetworkRequestBuilder builder = new NetworkRequestBuilder();
        builder.url = url;
        return builder;
    }

    public NetworkRequestBuilder method(int method) {
        this.method = method;
        return this;
    }

    public NetworkRequestBuilder tag(String tag) {
        this.tag = tag;
        return this;
    }

    public NetworkRequestBuilder isSilent(boolean isSilent) {
        this.isSilent = isSilent;
        return this;
    }

    public interface OnPreExecute {
        void call();
    }

    /**
     * Each on... overload appends to the same list, so callbacks run in registration order across
     * all event kinds.
     */
    public NetworkRequestBuilder onPreExecute(final OnPreExecute callback) {
        if (callback != null) {
            callbacks.add(new NetworkCallback() {
                @Override
                public void onPreExecute() {
                    callback.call();
                }
            });
        }
        return this;
    }

    public NetworkRequestBuilder onPreExecute(NetworkCallback callback) {
        if (callback != null) callbacks.add(callback);
        return this;
    }

    public NetworkRequestBuilder header(String key, String value) {
        // Goes through buildMap, so a null value or a null or empty key is dropped without notice.
        headerMap = buildMap(headerMap, key, value);
        return this;
    }

    public NetworkRequestBuilder headers(String... kvs) {
        headerMap = buildMap(headerMap, kvs);
        return this;
    }

    public NetworkRequestBuilder headers(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            if (headerMap == null) headerMap = new HashMap<>();
            headerMap.putAll(map);
        }
        return this;
    }

    public interface MapProvider {
        Map<String, String> get();
    }

    /**
     * The provider is asked for its map now, while the builder is being set up, not when the
     * request runs.
     */
    public NetworkRequestBuilder headers(MapProvider provider) {
        if (provider != null) {
            headers(provider.get());
        }
        return this;
    }

    public NetworkRequestBuilder param(String key, String value) {
        paramMap = buildMap(paramMap, key, value);
        return this;
    }

    public NetworkRequestBuilder params(String... kvs) {
        paramMap = buildMap(paramMap, kvs);
        return this;
    }

    public NetworkRequestBuilder params(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            if (paramMap == null) paramMap = new HashMap<>();
            paramMap.putAll(map);
        }
        return this;
    }

    public NetworkRequestBuilder params(MapProvider provider) {
        if (provider != null) {
            params(provider.get());
        }
        return this;
    }

    public interface OnSuccess {
        void call(JSONObject json);
    }

    public NetworkRequestBuilder onSuccess(final OnSuccess callback) {
        if (callback != null) {
            callbacks.add(new NetworkCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    callback.call(json);
                }
            });
        }
        return this;
    }

    public interface OnSuccessCallback {
        void call(BaseResponse response);
    }

    /**
     * The wrapper is a Callback whose onSuccess(BaseResponse) override forwards the response; its
     * JSONObject onSuccess is not overridden here.
     */
    public NetworkRequestBuilder onSuccess(final OnSuccessCallback callback) {
        if (callback != null) {
            callbacks.add(new Callback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    callback.call(response);
                }
            });
        }
        return this;
    }

    public NetworkRequestBuilder onSuccess(NetworkCallback callback) {
        if (callback != null) callbacks.add(callback);
        return this;
    }

    public interface OnFailed {
        void call(int code, String msg);
    }

    public NetworkRequestBuilder onFailed(final OnFailed callback) {
        if (callback != null) {
            callbacks.add(new NetworkCallback() {
                @Override
                public void onFailed(int code, String msg) {
                    callback.call(code, msg);
                }
            });
        }
        return this;
    }

    public NetworkRequestBuilder onFailed(NetworkCallback callback) {
        if (callback != null) callbacks.add(callback);
        return this;
    }

    public interface OnFinished {
        void call();
    }

    public NetworkRequestBuilder onFinished(final OnFinished callback) {
        if (callback != null) {
            callbacks.add(new NetworkCallback() {
                @Override
                public void onFinished() {
                    callback.call();
                }
            });
        }
        return this;
    }

    public NetworkRequestBuilder onFinished(NetworkCallback callback) {
        if (callback != null) callbacks.add(callback);
        return this;
    }

    /**
     * The header and param members are added only if their maps are non-empty at this point, and
     * they come after every user callback in the list.
     */
    public JsonObjectRequest request() {
        if (headerMap != null && !headerMap.isEmpty()) {
            // The anonymous NetworkCallbacks has an empty inner list, so only its getHeaders
            // override contributes; because it comes last, its entries win over a same-named
            // header from an earlier member.
            callbacks.add(new NetworkCallbacks() {
                @Override
                public Map<String, String> getHeaders() {
                    return headerMap;
                }
            });
        }
        if (paramMap != null && !paramMap.isEmpty()) {
            callbacks.add(new NetworkCallbacks() {
                @Override
                public Map<String, String> getParams() {
                    return paramMap;
                }
            });
        }
        return NetRequest.getInstance().executeNetworkInvokeAsync(url, method, callbacks, tag, isSilent);
    }

    /**
     * It is itself a NetworkCallback, so NetRequest sees one callback while each event reaches
     * every member in insertion order.
     */
    private static class NetworkCallbacks extends NetworkCallback {
        private final List<NetworkCallback> callbacks = new ArrayList<>();

        void add(NetworkCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void onPreExecute() {
            if (!callbacks.isEmpty()) {
                for (NetworkCallback callback : callbacks) callback.onPreExecute();
            }
        }

        @Override
        public Map<String, String> getHeaders() {
            if (!callbacks.isEmpty()) {
                // Merges into a new map, with later members overriding earlier ones on a shared
                // key; if no member supplies an entry, the base class result is returned.
                Map<String, String> map = new HashMap<>();
                for (NetworkCallback callback : callbacks) {
                    Map<String, String> headers = callback.getHeaders();
                    if (headers != null && !headers.isEmpty()) map.putAll(headers);
                }
                if (!map.isEmpty()) return map;
            }
            return super.getHeaders();
        }

        @Override
        public Map<String, String> getParams() {
            // Params use the same merge and fallback rule as getHeaders.
            if (!callbacks.isEmpty()) {
                Map<String, String> map = new HashMap<>();
                for (NetworkCallback callback : callbacks) {
                    Map<String, String> params = callback.getParams();
                    if (params != null && !params.isEmpty()) map.putAll(params);
                }
                if (!map.isEmpty()) return map;
            }
            return super.getParams();
        }

        @Override
        public void onSuccess(JSONObject json) {
            if (!callbacks.isEmpty()) {
                for (NetworkCallback callback : callbacks) callback.onSuccess(json);
            }
        }

        @Override
        public void onFailed(int code, String msg) {
            if (!callbacks.isEmpty()) {
                for (NetworkCallback callback : callbacks) callback.onFailed(code, msg);
            }
        }

        @Override
        public void onFinished() {
            if (!callbacks.isEmpty()) {
                for (NetworkCallback callback : callbacks) callback.onFinished();
            }
        }
    }
}
