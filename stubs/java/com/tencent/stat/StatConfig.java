// Stand-in for Tencent MTA's StatConfig (not served): no custom properties are set.
package com.tencent.stat;

public class StatConfig {
    public static String getCustomProperty(String key) {
        return null;
    }
}
