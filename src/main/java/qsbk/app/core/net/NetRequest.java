/*
 * Requests made through get or post all funnel into executeNetworkInvokeAsync. It reads the
 * callback's params and headers, picks a salt from the URL's domain, and builds a volley request.
 * For a GET the signed params go into the URL; for other methods they go into a form body. The
 * single queue hands each request to perform, which does the blocking transfer on the shared
 * OkHttp client from volley's worker threads. fail reports every error code. The static signing
 * and header helpers are public so other code can sign URLs and build headers the same way.
 */
package qsbk.app.core.net;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.provider.UserInfoProvider;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.Md5Utils;

/**
 * Sends the app's requests with volley (over the app's OkHttp client) and calls back on the main thread. Every request is signed:
 * its parameters (those of the URL and the callback's), sorted by name and joined as k=v&k=v,
 * followed by the salt of the URL's domain, give the MD5 that goes as "sign". An answer whose "err"
 * is absent or 0 is a success; any other "err" goes to onFailed with "err_msg", as does a transport
 * failure (code -1, or the HTTP status).
 */
public class NetRequest {
    public static final String LIVE_SALT = UrlConstants.SETTING.getProperty("salt.live");

    private static NetRequest sInstance;

    private final RequestQueue mQueue;

    private NetRequest() {
        // With NoCache and perform as the network step, every request goes over the wire. start()
        // launches the queue's worker threads, so requests added later run at once.
        mQueue = new RequestQueue(new NoCache(), NetRequest::perform);
        mQueue.start();
    }

    /**
     * volley's network step, on the app's OkHttp client.
     */
    private static NetworkResponse perform(Request<?> request) throws VolleyError {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> e : request.getHeaders().entrySet()) builder.addHeader(e.getKey(), e.getValue());
        // Any method other than GET and PUT is sent as POST. A null body becomes an empty array
        // because OkHttp rejects a POST or PUT with no body.
        if (request.getMethod() != Request.Method.GET) {
            byte[] body = request.getBody();
            builder.method(request.getMethod() == Request.Method.PUT ? "PUT" : "POST",
                    RequestBody.create(MediaType.parse(request.getBodyContentType()), body == null ? new byte[0] : body));
        }
        long start = System.currentTimeMillis();
        try (Response response = OkHttpNetwork.getOkHttpClient().newCall(builder.build()).execute()) {
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) headers.put(name, response.header(name));
            // The body is read before the status check so that a ServerError still carries the
            // server's bytes and status code. The error listener reads these as networkResponse.
            NetworkResponse networkResponse = new NetworkResponse(response.code(), response.body().bytes(), headers, false, System.currentTimeMillis() - start);
            if (!response.isSuccessful()) throw new ServerError(networkResponse);
            return networkResponse;
        } catch (IOException e) {
            // An I/O failure has no response, so the error listener sees a null networkResponse
            // and reports code -1.
            throw new NoConnectionError(e);
        }
    }

    public static synchronized NetRequest getInstance() {
        if (sInstance == null) sInstance = new NetRequest();
        return sInstance;
    }

    public JsonObjectRequest get(String url, NetworkCallback callback) {
        return get(url, callback, null, false);
    }

    public JsonObjectRequest get(String url, NetworkCallback callback, String tag, boolean isSilent) {
        return executeNetworkInvokeAsync(url, Request.Method.GET, callback, tag, isSilent);
    }

    public JsonObjectRequest post(String url, NetworkCallback callback) {
        return post(url, callback, null, false);
    }

    public JsonObjectRequest post(String url, NetworkCallback callback, String tag) {
        return post(url, callback, tag, false);
    }

    public JsonObjectRequest post(String url, NetworkCallback callback, String tag, boolean isSilent) {
        return executeNetworkInvokeAsync(url, Request.Method.POST, callback, tag, isSilent);
    }

    public JsonObjectRequest executeNetworkInvokeAsync(String url, final int method, final NetworkCallback callback, String tag, final boolean isSilent) {
        // onPreExecute runs on the caller's thread before params and headers are read, so the
        // callback can still prepare them there.
        callback.onPreExecute();
        String salt = getSaltBySubdomain(url);
        final Map<String, String> params = callback.getParams();
        // getDefaultHeaders returns a new map on each call. The callback's headers are put over
        // it, so a callback header of the same name, such as token, wins.
        final Map<String, String> headers = getDefaultHeaders();
        Map<String, String> extra = callback.getHeaders();
        if (extra != null) headers.putAll(extra);

        JsonObjectRequest request = new JsonObjectRequest(method, convertParams(url, params, method, salt), null, response -> {
            // optInt gives 0 when err is missing or not a number, so such answers count as
            // success.
            int err = response.optInt("err");
            if (err == 0) {
                callback.onSuccess(response);
            } else {
                fail(callback, err, response.optString("err_msg"), isSilent);
            }
            callback.onFinished();
        }, error -> {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                fail(callback, networkResponse.statusCode, "HTTP " + networkResponse.statusCode, isSilent);
            } else {
                // String.valueOf turns a null message into the text "null", so onFailed never gets
                // a null msg from this branch.
                fail(callback, -1, String.valueOf(error.getMessage()), isSilent);
            }
            callback.onFinished();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return method == Method.GET ? super.getBodyContentType() : "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                // For a POST, convertParams leaves the URL as given, so its own query takes part
                // in the sign but is not repeated in the body. For example, url .../x?a=1 with
                // params {b=2} signs "a=1&b=2" plus salt and sends "b=2&sign=…".
                return method == Method.GET ? null : encode(signedParams(getUrl(), params, salt)).getBytes();
            }
        };
        request.setTag(tag);
        request.setShouldCache(false);
        mQueue.add(request);
        return request;
    }

    private static void fail(NetworkCallback callback, int code, String msg, boolean isSilent) {
        // The toast needs both a non-empty message and isSilent false; onFailed is called either
        // way.
        if (!isSilent && !TextUtils.isEmpty(msg)) {
            Toast.makeText(AppUtils.getInstance().getAppContext(), msg, Toast.LENGTH_SHORT).show();
        }
        callback.onFailed(code, msg);
    }

    /**
     * For a GET, url with the params and their sign added to its query; other methods send them
     * in the body, so url stays as it is, as does a url that is signed already.
     */
    public static String convertParams(String url, Map<String, String> params, int method, String salt) {
        if (method != Request.Method.GET || Uri.parse(url).getQueryParameter("sign") != null) return url;
        return url + (url.contains("?") ? "&" : "?") + encode(signedParams(url, params, salt));
    }

    /**
     * params plus "sign", computed over params and the query of url.
     */
    public static Map<String, String> signedParams(String url, Map<String, String> params, String salt) {
        // TreeMap keeps names in sorted String order, so the sign does not depend on the order
        // params arrive in. A name found in both the URL and params takes the params value.
        TreeMap<String, String> all = new TreeMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) all.put(name, uri.getQueryParameter(name));
        // result holds only params and the sign; the URL's own query values are signed but stay in
        // the URL.
        Map<String, String> result = new HashMap<>();
        if (params != null) {
            all.putAll(params);
            result.putAll(params);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            // Values go into the signed text raw, not URL-encoded; encoding happens only when
            // encode writes the result out.
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        // With null params the sign covers the URL query alone. With neither params nor a query,
        // it is the MD5 of the salt by itself.
        result.put("sign", Md5Utils.encryptMD5(sb.append(salt).toString()));
        return result;
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // The order of the pairs follows the HashMap and is unspecified. The sign is
            // unaffected because signedParams sorts separately.
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * The salt of the domain that url is on (api when none matches).
     */
    public static String getSaltBySubdomain(String url) {
        String name = "api";
        // The prefixes are tried in this order and the first match wins. A URL on none of the four
        // domains is signed with the api salt.
        if (url.startsWith(UrlConstants.getApiDomain())) name = "api";
        else if (url.startsWith(UrlConstants.getLiveDomain())) name = "live";
        else if (url.startsWith(UrlConstants.getPayDomain())) name = "pay";
        else if (url.startsWith(UrlConstants.getStaticDomain())) name = "static";
        return UrlConstants.SETTING.getProperty("salt." + name);
    }

    /**
     * Headers of every request: the signed-in user's token.
     */
    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        UserInfoProvider provider = AppUtils.getInstance().getUserInfoProvider();
        String token = provider != null ? provider.getToken() : null;
        // An empty or missing token, or no provider, leaves the map empty, and requests then go
        // out without a token header.
        if (!TextUtils.isEmpty(token)) headers.put("token", token);
        return headers;
    }

    /**
     * Headers for loading url in a web view: the default headers on the app's own domains, none
     * elsewhere.
     */
    public static Map<String, String> getDefaultWebHeaders(String url) {
        String[] domains = {UrlConstants.getApiDomain(), UrlConstants.getLiveDomain(), UrlConstants.getPayDomain(), UrlConstants.getStaticDomain()};
        for (String domain : domains) {
            // A null url, or one on any other domain, gets an empty map, so the token header is
            // only added for the four app domains.
            if (url != null && url.startsWith(domain)) return getDefaultHeaders();
        }
        return new HashMap<>();
    }
}
