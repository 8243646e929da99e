/*
 * Reads and writes a fixed set of boolean switches in one private preferences file, and each key
 * falls back to its DEFAULTS entry until it is written. Each public pair is a thin wrapper over
 * get and set with its own key. saveSettingToCloud reads every key in DEFAULTS through the same
 * get, so the upload carries the full set, unwritten defaults included; it reads through
 * QsbkApp.mContext rather than a context passed in.
 */
package qsbk.app.im;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.QsbkApp;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;

/**
 * The user's message notification and privacy switches, kept in the preferences file "im_notify"; the whole set is
 * uploaded by {@link #saveSettingToCloud()}.
 */
public class IMNotifyManager {

    /**
     * The name of the preferences file; under a different name, every stored switch would read
     * back as its DEFAULTS value.
     */
    private static final String FILE = "im_notify";

    /**
     * Each key is both the preference name and the parameter name that saveSettingToCloud sends,
     * so renaming one changes both the stored value read and the uploaded field.
     */
    private static final String NEW_MSG_SOUND = "new_msg_sound";
    private static final String NEW_MSG_VIBRATE = "new_msg_vibrate";
    private static final String NEW_MSG_SHOW_DETAIL = "new_msg_show_detail";
    private static final String SILENT_MODE = "silent_mode";
    private static final String QIUSHI_NOTIFICATION = "qiushi_notification";
    private static final String QIUYOU_CIRCLE_NOTIFICATION = "qiuyou_circle_notification";
    private static final String JOIN_GROUP_NOTIFICATION = "join_group_notification";
    private static final String NEW_FANS_NOTIFY = "new_fans_notify";
    private static final String NEW_MSG_NOTIFICATION = "new_msg_notification";
    private static final String QIUSHI_SMILE_NOTIFY = "qiushi_smile_notify";
    private static final String INVIS_USER_CENTER = "invis_user_center";

    /** Each switch and its value before the user sets it. */
    private static final Map<String, Boolean> DEFAULTS = new HashMap<>();

    static {
        // Only keys put here are known to get and to the upload. Every switch defaults to on
        // except SILENT_MODE and INVIS_USER_CENTER.
        DEFAULTS.put(NEW_MSG_SOUND, true);
        DEFAULTS.put(NEW_MSG_VIBRATE, true);
        DEFAULTS.put(NEW_MSG_SHOW_DETAIL, true);
        DEFAULTS.put(SILENT_MODE, false);
        DEFAULTS.put(QIUSHI_NOTIFICATION, true);
        DEFAULTS.put(QIUYOU_CIRCLE_NOTIFICATION, true);
        DEFAULTS.put(JOIN_GROUP_NOTIFICATION, true);
        DEFAULTS.put(NEW_FANS_NOTIFY, true);
        DEFAULTS.put(NEW_MSG_NOTIFICATION, true);
        DEFAULTS.put(QIUSHI_SMILE_NOTIFY, true);
        DEFAULTS.put(INVIS_USER_CENTER, false);
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app; the platform returns the same cached instance
        // for a name, so calling this for every read is cheap.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static boolean get(Context context, String key) {
        // DEFAULTS.get returns a Boolean that is unboxed for getBoolean, so a key missing from
        // DEFAULTS throws a NullPointerException even when the preference exists. Every key passed
        // here must be registered above.
        return prefs(context).getBoolean(key, DEFAULTS.get(key));
    }

    /**
     * Sets a switch; with save, it is written to the preferences at once.
     */
    private static void set(Context context, String key, boolean value, boolean save) {
        SharedPreferences.Editor editor = prefs(context).edit().putBoolean(key, value);
        if (save) {
            // apply stores the value in memory at once and writes the file in the background, so a
            // get that follows already sees it.
            editor.apply();
        }
    }

    /**
     * The pairs below differ only in their key; before any write, each getter returns its key's
     * DEFAULTS entry, which is true for this one.
     */
    public static boolean isNewMsgSound(Context context) { return get(context, NEW_MSG_SOUND); }

    public static void canNewMsgSound(Context context, boolean can, boolean save) { set(context, NEW_MSG_SOUND, can, save); }

    public static boolean isNewMsgVibrate(Context context) { return get(context, NEW_MSG_VIBRATE); }

    public static void canNewMsgVibrate(Context context, boolean can, boolean save) { set(context, NEW_MSG_VIBRATE, can, save); }

    public static boolean isNewMsgShowDetail(Context context) { return get(context, NEW_MSG_SHOW_DETAIL); }

    public static void canNewMsgShowDetail(Context context, boolean can, boolean save) { set(context, NEW_MSG_SHOW_DETAIL, can, save); }

    /**
     * Defaults to false, unlike the switches above.
     */
    public static boolean isSilentMode(Context context) { return get(context, SILENT_MODE); }

    public static void canSilentMode(Context context, boolean can, boolean save) { set(context, SILENT_MODE, can, save); }

    public static boolean isShowQiushiNotification(Context context) { return get(context, QIUSHI_NOTIFICATION); }

    public static void canShowQiushiNotification(Context context, boolean can, boolean save) { set(context, QIUSHI_NOTIFICATION, can, save); }

    public static boolean isShowQiuyouCircleNotificaiton(Context context) { return get(context, QIUYOU_CIRCLE_NOTIFICATION); }

    public static void canShowQiuyouCircleNotification(Context context, boolean can, boolean save) { set(context, QIUYOU_CIRCLE_NOTIFICATION, can, save); }

    public static boolean isShowJoinGroupNotificaiton(Context context) { return get(context, JOIN_GROUP_NOTIFICATION); }

    public static void canShowJoinGroupNotification(Context context, boolean can, boolean save) { set(context, JOIN_GROUP_NOTIFICATION, can, save); }

    public static boolean isNewFansNotify(Context context) { return get(context, NEW_FANS_NOTIFY); }

    public static void canNewFansNotify(Context context, boolean can, boolean save) { set(context, NEW_FANS_NOTIFY, can, save); }

    public static boolean isShowNewMsgNotificaiton(Context context) { return get(context, NEW_MSG_NOTIFICATION); }

    public static void canShowNewMsgNotification(Context context, boolean can, boolean save) { set(context, NEW_MSG_NOTIFICATION, can, save); }

    public static boolean isQiushiSmileNotify(Context context) { return get(context, QIUSHI_SMILE_NOTIFY); }

    public static void canShowQiushiSmile(Context context, boolean can, boolean save) { set(context, QIUSHI_SMILE_NOTIFY, can, save); }

    /**
     * Defaults to false, like silent mode.
     */
    public static boolean isInvisUserCenter(Context context) { return get(context, INVIS_USER_CENTER); }

    public static void canInvisUserCenter(Context context, boolean can, boolean save) { set(context, INVIS_USER_CENTER, can, save); }

    /**
     * Uploads every switch (1 on, 0 off) for the signed-in user.
     */
    public static void saveSettingToCloud() {
        // The values are read now and held in this map, so a switch changed after this call is not
        // part of this upload. With nothing written yet, the 11 defaults give nine "1" and two
        // "0".
        final Map<String, String> params = new HashMap<>();
        // Iterating DEFAULTS rather than the file sends every registered key, including those
        // never written.
        for (String key : DEFAULTS.keySet()) {
            params.put(key, get(QsbkApp.mContext, key) ? "1" : "0");
        }
        NetRequest.getInstance().post(UrlConstants.IM_NOTIFY_SETTING, new NetworkCallback() {
            @Override
            public Map<String, String> getParams() {
                // The request receives the same map that was filled above.
                return params;
            }
        }, "im_notify_setting", true);
    }
}
