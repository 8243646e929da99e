package qsbk.app.core.service;

import qsbk.app.core.utils.LogUtils;

/**
 * The app's analytics backend (none records until one is set) and the stat log.
 */
public class StatServiceHelper {

    private static final StatService NONE = new StatService() {
    };

    private static StatService sService = NONE;

    public static void set(StatService service) {
        sService = service == null ? NONE : service;
    }

    public static StatService get() {
        return sService;
    }

    public static void onEvent(String event) {
        get().onEvent(event);
    }

    public static void d(String tag, String msg, Object... args) {
        LogUtils.d(tag, msg, args);
    }
}
