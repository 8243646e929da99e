/*
 * Map lookup that returns the fallback when the key is absent or mapped to null.
 */
package qsbk.app.core.utils;

import java.util.Map;

public class MapUtils {

    public static <K, V> V get(Map<K, V> map, K key, V defaultValue) {
        V value = map.get(key);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }
}
