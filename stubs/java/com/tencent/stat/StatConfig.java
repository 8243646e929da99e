// Stand-in for Tencent MTA's StatConfig (not served): custom properties are those put here; none by default.
package com.tencent.stat;

import java.util.HashMap;
import java.util.Map;

public class StatConfig {
    private static final Map<String, String> CUSTOM_PROPERTIES = new HashMap<>();

    public static String getCustomProperty(String key) {
        return CUSTOM_PROPERTIES.get(key);
    }

    public static void setCustomProperty(String key, String value) {
        CUSTOM_PROPERTIES.put(key, value);
    }
}
