package qsbk.app.core.web.js;

import org.json.JSONObject;

import java.util.Map;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.web.plugin.Plugin;

/**
 * What a page may call natively: a call info {"plugin": name, "action": a, "args": {...}} runs that
 * plugin's action.
 */
public class ExposeApi {
    private final Map<String, Plugin> mPlugins;

    public ExposeApi(Map<String, Plugin> plugins) {
        mPlugins = plugins;
    }

    public void callByCallInfo(String callInfo) {
        try {
            JSONObject call = new JSONObject(callInfo);
            Plugin plugin = mPlugins != null ? mPlugins.get(call.optString("plugin")) : null;
            if (plugin != null) {
                plugin.exec(call.optString("action"), call.optJSONObject("args"), null);
            }
        } catch (Exception e) {
            LogUtils.e("ExposeApi", "bad call " + callInfo, e);
        }
    }
}
