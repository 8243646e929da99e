/*
 * Holds the active StatService in a static field and forwards events to it. It turns the Map and
 * name/value forms into the JSONObject form.
 */
package qsbk.app.core.service;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import qsbk.app.core.utils.LogUtils;

/**
 * The app's stat service (set at start; one that takes nothing until then) and shortcuts to it.
 */
public class StatServiceHelper {
    private static final StatService NONE = new StatService() { };
    private static StatService sService = NONE;

    public static void set(StatService service) {
        // Null falls back to NONE, which has only the empty defaults. sService is therefore never
        // null, and calls made before set are dropped.
        sService = service != null ? service : NONE;
    }

    public static StatService get() {
        return sService;
    }

    public static void onEvent(String event) {
        sService.onEvent(event);
    }

    public static void onEvent(String event, JSONObject map) {
        sService.onEvent(event, map);
    }

    public static void onEvent(String event, Map<String, Object> params) {
        sService.onEvent(event, new JSONObject(params));
    }

    /**
     * event with its params given as name, value, name, value...
     */
    public static void onEvent(String event, Object... nameValues) {
        JSONObject map = new JSONObject();
        try {
            // Pairs are read two at a time and a trailing name without a value is ignored, so
            // ("a", 1, "b") gives {"a":1}.
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                map.put(String.valueOf(nameValues[i]), nameValues[i + 1]);
            }
        } catch (JSONException e) {
            LogUtils.e("stat", "bad param", e);
        }
        sService.onEvent(event, map);
    }

    public static void d(String tag, String msg, Object... args) {
        // format runs only when args are given, so a message containing % with no args is logged
        // as it is.
        LogUtils.d(tag, args.length == 0 ? msg : String.format(msg, args));
    }
}
