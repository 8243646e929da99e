/*
 * Reports analytics events to the AppLog SDK and sets up NpthInit with the same configuration.
 * init must run first, and it builds a single InitConfig from the release app id and the caller's
 * channel. setUser attaches profile fields as header info for later events. Each typed event
 * method checks its inputs, fills a map through LiveStatHelper.put and passes it to the private
 * map overload, which turns it into a JSONObject and sends it through the gate in the public
 * onEvent methods. The two gift events skip that path and go to LiveStatHelper.statGiftSend
 * instead.
 */
package qsbk.app.stat;

import android.app.Application;
import android.text.TextUtils;

import com.apm.insight.NpthInit;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.picker.Picker;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.service.NoopStatUiService;
import qsbk.app.core.service.StatService;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.DecimalUtils;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NobleUtil;
import qsbk.app.live.utils.LiveStatHelper;

/**
 * StatService methods not overridden here take their behaviour from NoopStatUiService or from the
 * interface.
 */
public class DataRangersStat extends NoopStatUiService implements StatService {
    private static final String TAG = "DataRangers";
    //production
    private static final String APP_ID_RELEASE = "189796";
    private static final String APP_NAME_RELEASE = "remix";
    //test
    private static final String APP_ID_DEBUG = "189800";
    private static final String APP_NAME_DEBUG = "remix_test";

    /**
     * The flag is per instance. RemixStatService builds its own instance with new, so that object
     * and the getInstance one each keep a separate flag.
     */
    private boolean isInitialized = false;

    /**
     * Lazily creates the shared instance with double-checked locking on the class object. The
     * second null check stops two threads that both passed the first check from each building one.
     */
    public static DataRangersStat getInstance() {
        if (sDataRangersStat == null) {
            synchronized (DataRangersStat.class) {
                if (sDataRangersStat == null) {
                    sDataRangersStat = new DataRangersStat();
                }
            }
        }
        return sDataRangersStat;
    }

    public static DataRangersStat sDataRangersStat;

    @Override
    public void init(Application context, String channel) {
        // A second call returns here, so the SDKs are configured once per instance, with the
        // channel from the first call.
        if (isInitialized) {
            return;
        }

        InitConfig config = new InitConfig(APP_ID_RELEASE, channel);

        config.setAppName(APP_NAME_RELEASE);
        config.setAutoStart(true);
        config.setUriConfig(0);
        // SDK messages that carry a throwable go to LogUtils.e, and all others go to LogUtils.d
        // under this class's tag.
        config.setLogger((message, throwable) -> {
            if (throwable != null) {
                LogUtils.e(TAG, message, throwable);
            } else {
                LogUtils.d(TAG, message);
            }
        });
        config.setPicker(new Picker(context, config));
        config.setAbEnable(true);

        // The config is fully built, including the picker and the A/B switch, before it is passed
        // to AppLog.init and then to NpthInit.init.
        AppLog.init(context, config);

        NpthInit.init(context, config);

        // Set only after both init calls return. If either one throws, the flag stays false and a
        // later call tries again.
        isInitialized = true;
    }

    @Override
    public void setUser(User user) {
        // A null user clears the header info, so no fields from an earlier user stay attached.
        if (user != null) {
            Map<String, Object> headerInfo = new HashMap<>();
            headerInfo.put("name", user.name);
            headerInfo.put("level", user.level);
            headerInfo.put("gender", user.getGender());
            headerInfo.put("union_id", user.gid);
            headerInfo.put("union", user.gname);
            headerInfo.put("noble", NobleUtil.instance().getNobleName(user.getNobleLevel()));
            headerInfo.put("age", user.age);
            // The device id comes from DeviceUtils rather than from the user object, while
            // qiubai_id carries the user's own id.
            headerInfo.put("udid", DeviceUtils.getDeviceId());
            headerInfo.put("qiubai_id", user.id);
            AppLog.setHeaderInfo(headerInfo);
        } else {
            AppLog.setHeaderInfo(null);
        }

        // Both branches reach this line, so the unique user id is reset to null for any user
        // passed in. clearUser makes the same two calls.
        AppLog.setUserUniqueID(null);
    }

    @Override
    public void clearUser() {
        AppLog.setHeaderInfo(null);

        AppLog.setUserUniqueID(null);
    }

    @Override
    public void onEvent(String event) {
        // An event is dropped only when logging is off and the app points at the test environment.
        // For example, LOGGABLE true always sends, LOGGABLE false in production sends, and
        // LOGGABLE false in test drops.
        if (LogUtils.LOGGABLE || !UrlConstants.isInTestEnvironment()) {
            AppLog.onEventV3(event);
        }
    }

    @Override
    public void onEvent(String event, JSONObject extraJsonObj) {
        if (LogUtils.LOGGABLE || !UrlConstants.isInTestEnvironment()) {
            AppLog.onEventV3(event, extraJsonObj);
        }
    }

    /**
     * The typed event methods pass a Map, which selects this overload over the JSONObject one, so
     * every typed event still passes through the public gate.
     */
    private void onEvent(String event, Map<String, Object> extraMap) {
        // Null or empty extras fall back to the bare event, so the event is still counted without
        // properties.
        if (extraMap == null || extraMap.isEmpty()) {
            StatServiceHelper.d(TAG, "onEvent: event = %s, but extraMap is null, roll back to onEvent(event)");
            onEvent(event);
        } else {
            JSONObject extraJsonObj = new JSONObject(extraMap);
            onEvent(event, extraJsonObj);

            // toString(4) is used only for the debug log. A JSONException here is ignored because
            // the event has already been handed to onEvent.
            try {
                StatServiceHelper.d(TAG, "onEvent: event = %s, extraJsonObj = %s", event, extraJsonObj.toString(4));
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    @Override
    public String getDeviceId() {
        // If this returns an empty value, RemixStatService treats the id as missing and returns
        // "".
        return AppLog.getDid();
    }

    @Override
    public void onFollowEvent(User user, String page) {
        // Needs a logged-in user. The reported follow_id and follow_name are the followed user's.
        User me = UserInfoProviderHelper.getUser();
        if (me == null) {
            StatServiceHelper.d(TAG, "onFollowEvent: me is null, return");
            return;
        }

        // Only a valid user who is not the current user and whose isFollow is already true is
        // reported, so isFollow false sends nothing.
        if (!User.isLegal(user) || user.isMe() || !user.isFollow()) {
            return;
        }

        Map<String, Object> extraMap = new HashMap<>();
        LiveStatHelper.put(extraMap, "follow_origin", page);
        LiveStatHelper.put(extraMap, "follow_id", user.getOriginIdStr());
        LiveStatHelper.put(extraMap, "follow_name", user.getName());
        onEvent("mobile_follow_button_click", extraMap);
    }

    @Override
    public void onLiveRoomSendMessageEvent(User user, long roomId, String roomType, long liveId, String message, int msgType, boolean bench) {
        if (!User.isLegal(user)) {
            return;
        }

        Map<String, Object> extraMap = new HashMap<>();
        LiveStatHelper.put(extraMap, "anchor_id", user.getOriginIdStr());
        LiveStatHelper.put(extraMap, "anchor_name", user.name);
        LiveStatHelper.put(extraMap, "room_id", String.valueOf(roomId));
        // bench chooses between the two send_type labels, and msgType goes through
        // getLiveMessageShowType. For room_type, a roomType equal to "audio" picks the voice
        // label, and any other value, null included, picks the live label, since TextUtils.equals
        // accepts null.
        LiveStatHelper.put(extraMap, "send_type", bench ? "打字输入" : "快捷输入");
        LiveStatHelper.put(extraMap, "show_type", getLiveMessageShowType(msgType));
        LiveStatHelper.put(extraMap, "room_type", TextUtils.equals("audio", roomType) ? "语音" : "live直播");
        LiveStatHelper.put(extraMap, "content", message);
        onEvent("mobile_live_speak_click", extraMap);
    }

    @Override
    public void onLiveRoomDurationEvent(User user, long roomId, String roomType, long liveId, long durationMillis, String origin, int position) {
        if (!User.isLegal(user)) {
            return;
        }

        Map<String, Object> extraMap = new HashMap<>();
        LiveStatHelper.put(extraMap, "anchor_id", user.getOriginIdStr());
        LiveStatHelper.put(extraMap, "anchor_name", user.name);
        LiveStatHelper.put(extraMap, "room_id", String.valueOf(roomId));
        LiveStatHelper.put(extraMap, "room_type", TextUtils.equals("audio", roomType) ? "语音" : "live直播");
        // Milliseconds become float seconds, and DecimalUtils.formatDecimal is called with scale 3
        // and HALF_UP. For example, 12345 ms becomes 12.345f before formatting. The result is cast
        // back to float.
        LiveStatHelper.put(extraMap, "watch_duration", (float) DecimalUtils.formatDecimal(durationMillis * 1.f / 1000, 3, RoundingMode.HALF_UP));
        LiveStatHelper.put(extraMap, "origin", origin);
        // position is sent as a string, so 2 becomes "2".
        LiveStatHelper.put(extraMap, "position", position + "");

        onEvent("mobile_live_room_time", extraMap);
    }

    @Override
    public void onLiveRoomSendGiftEvent(User user, long roomId, long liveId, String roomType, long amount, GiftData gift) {
        if (!User.isLegal(user) || gift == null) {
            return;
        }

        // roomType "audio" selects the voice-room label, and any other value, null included,
        // selects the live-room label. roomId is passed through to statGiftSend.
        String where = TextUtils.equals(roomType, "audio") ? "语音间" : "直播间";
        LiveStatHelper.statGiftSend(where, liveId, user, roomId, gift);
    }

    @Override
    public void onSendGiftEvent(User user, long liveId, GiftData gift, String where) {
        if (user == null || gift == null) {
            return;
        }

        // Only where equal to "video" or "1v1" produces a page. Any other value, null included,
        // leaves page null and nothing is sent. Both cases pass 0 as the room id.
        String page = null;
        if (TextUtils.equals("video", where)) {
            page = "短视频观看";
        } else if (TextUtils.equals("1v1", where)) {
            page = "1v1";
        }

        if (!TextUtils.isEmpty(page)) {
            LiveStatHelper.statGiftSend(page, liveId, user, 0, gift);
        }
    }

    /**
     * msgType 1 and 3 get their own show_type labels, and every other value, including 0 and
     * negatives, gets the default label.
     */
    private String getLiveMessageShowType(int msgType) {
        switch (msgType) {
            case 1:
                return "弹幕";

            case 3:
                return "全站大喇叭";

            default:
                return "正常";
        }
    }
}
