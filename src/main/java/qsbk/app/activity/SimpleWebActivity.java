/*
 * Hosts a JavaScript-enabled WebView and routes the page's calls to named plugins. A Bridge call
 * hops to the main thread; exec then looks up the plugin and runs it with a callback that answers
 * the page by evaluating script. reqWeb goes the other way and hands the page's JSON answer to an
 * IWebResponse. Plugins also receive the activity's results and are destroyed before the WebView.
 */
package qsbk.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.business.cafe.plugin.RewardVideoPlugin;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.route.IWebResponse;

/**
 * A web page (extra "url") with the app's plugins. The page calls a plugin through the JS object
 * "qsbkNative": call(plugin, action, argsJson, callbackId), answered by qsbkWeb.onResponse(callbackId, json);
 * the app asks the page through qsbkWeb.onRequest({plugin, action, data}), whose return value is the answer.
 */
@Route(path = ARouterConstants.Path.Web.COMMON)
public class SimpleWebActivity extends AppCompatActivity {
    private static final String TAG = "SimpleWebActivity";
    public static final String EXTRA_URL = "url";
    public static final String JS_BRIDGE = "qsbkNative";

    protected WebView mWebView;
    private final Map<String, Plugin> mPlugins = new HashMap<>();

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // A plugin must be in the map before the page can call it; the map key is the plugin name
        // the page passes.
        mPlugins.put(RewardVideoPlugin.NAME, new RewardVideoPlugin(this));
        mWebView.addJavascriptInterface(new Bridge(), JS_BRIDGE);
        String url = getIntent().getStringExtra(EXTRA_URL);
        // A missing or empty url leaves the WebView blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Asks the page: plugin and action name the request, data goes with it; the page's answer goes to response.
     */
    public void reqWeb(String plugin, String action, JSONObject data, final IWebResponse response) {
        JSONObject request = new JSONObject();
        try {
            request.put("plugin", plugin).put("action", action).put("data", data);
        } catch (JSONException e) {
            LogUtils.e(TAG, "reqWeb", e);
            return;
        }
        // The window.qsbkWeb guard prevents a script error on pages without that object. In that
        // case the callback gets null, as it does for any answer that is not a JSON object, such
        // as a quoted string.
        mWebView.evaluateJavascript("window.qsbkWeb && qsbkWeb.onRequest(" + request + ")", value -> {
            try {
                response.webResponse(value != null && value.startsWith("{") ? new JSONObject(value) : null);
            } catch (JSONException e) {
                LogUtils.e(TAG, "reqWeb answer", e);
            }
        });
    }

    private void exec(String pluginName, String action, String args, final String callbackId) {
        // quote turns the callback id into a JS string literal; json is spliced in as its JSON
        // text.
        IWebResponse callback = json -> mWebView.evaluateJavascript(
                "window.qsbkWeb && qsbkWeb.onResponse(" + JSONObject.quote(callbackId) + "," + json + ")", null);
        try {
            Plugin plugin = mPlugins.get(pluginName);
            if (plugin == null) {
                callback.webResponse(new JSONObject().put("result", "fail").put("msg", "no plugin " + pluginName));
                return;
            }
            // Empty args become an empty object. Malformed args throw, get logged, and the page's
            // callback never fires.
            plugin.exec(action, TextUtils.isEmpty(args) ? new JSONObject() : new JSONObject(args), callback);
        } catch (JSONException e) {
            LogUtils.e(TAG, "exec " + pluginName + "." + action, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every plugin sees every result, so each must check requestCode itself.
        for (Plugin plugin : mPlugins.values()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        for (Plugin plugin : mPlugins.values()) {
            plugin.onDestroy();
        }
        mWebView.destroy();
        super.onDestroy();
    }

    /** The page's calls arrive on the JS bridge thread and run on the main thread. */
    public class Bridge {
        @JavascriptInterface
        public void call(String plugin, String action, String args, String callbackId) {
            // exec uses mWebView, which must be touched on the main thread, hence the hop.
            runOnUiThread(() -> exec(plugin, action, args, callbackId));
        }
    }
}
