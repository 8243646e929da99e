// Stand-in for the ByteDance AppLog (DataRangers) SDK, which no registry serves: it records the config, the header
// info, the user id and every event it is given (EVENTS, in order) instead of sending them; getDid() is a device id
// made once per init.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppLog {
    public static final List<Object[]> EVENTS = new ArrayList<>();
    public static InitConfig sConfig;
    public static Map<String, Object> sHeaderInfo;
    public static String sUserUniqueId;
    private static String sDid;

    public static synchronized void init(Context context, InitConfig config) {
        sConfig = config;
        sDid = UUID.randomUUID().toString();
        if (config.logger != null) {
            config.logger.log("AppLog init " + config.appId + " " + config.channel, null);
        }
    }

    public static synchronized void setHeaderInfo(Map headerInfo) {
        sHeaderInfo = headerInfo == null ? null : new HashMap<String, Object>(headerInfo);
    }

    public static synchronized void setUserUniqueID(String id) {
        sUserUniqueId = id;
    }

    public static synchronized void onEventV3(String event) {
        EVENTS.add(new Object[]{event, null});
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        EVENTS.add(new Object[]{event, params});
    }

    public static synchronized String getDid() {
        return sDid;
    }
}
