/*
 * Collects the fields of one feed-ad stat event in a JSONObject. Each setter stores one key and
 * returns the same object, so calls chain. FeedsAdStat2 reads params directly from within the
 * package.
 */
package qsbk.app.ad.feedsad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields of one feed-ad statistic, set in a chain.
 */
public class StatParams {
    /**
     * Setting a key twice keeps the last value, since JSONObject.put replaces it.
     */
    final JSONObject params = new JSONObject();

    /**
     * A JSONException from put is only printed; the key is skipped and the chain goes on.
     */
    private StatParams put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public StatParams name(String name) {
        return put("name", name);
    }

    public StatParams adId(String adId) {
        return put("ad_id", adId);
    }

    public StatParams sceneType(String sceneType) {
        return put("scene_type", sceneType);
    }

    public StatParams configSource(String configSource) {
        return put("config_source", configSource);
    }

    public StatParams browseType(String browseType) {
        return put("browse_type", browseType);
    }

    public StatParams type(String type) {
        return put("type", type);
    }

    public StatParams pos(int pos) {
        return put("pos", pos);
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
