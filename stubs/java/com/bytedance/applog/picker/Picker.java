// Stand-in for the AppLog SDK's visual event picker, which no registry serves: it keeps the config it was made with.
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker {
    public final InitConfig config;

    public Picker(Application application, InitConfig config) {
        this.config = config;
    }
}
