// Stand-in for the apm-insight crash SDK, which no registry serves: it records the config it was started with.
package com.apm.insight;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class NpthInit {
    public static InitConfig sConfig;

    public static synchronized void init(Application application, InitConfig config) {
        sConfig = config;
    }
}
