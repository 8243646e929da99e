// Stand-in for the TT (Pangle) ad SDK's entry point, com.bytedance.sdk.openadsdk; the SDK is not served.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager sManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
