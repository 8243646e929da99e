// Stand-in for the TT (Pangle) ad SDK's ad manager; the SDK is not served.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
