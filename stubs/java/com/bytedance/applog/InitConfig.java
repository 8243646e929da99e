// Stand-in for the ByteDance AppLog (DataRangers) SDK's InitConfig, which no registry serves: it holds what the app sets.
package com.bytedance.applog;

public class InitConfig {
    public interface ILogger {
        void log(String message, Throwable throwable);
    }

    public final String appId;
    public final String channel;
    public String appName;
    public boolean autoStart;
    public int uriConfig;
    public ILogger logger;
    public Object picker;
    public boolean abEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setPicker(Object picker) {
        this.picker = picker;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }
}
