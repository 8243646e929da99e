package qsbk.app;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;

/**
 * The index config (UrlConstants.INDEX_CONFIG): switches and settings the screens read by key.
 * Empty until update() has loaded it; callers fall back to their defaults meanwhile.
 */
public class IndexConfig extends JSONObject {
    private static final IndexConfig INSTANCE = new IndexConfig();

    public static IndexConfig getInstance() {
        return INSTANCE;
    }

    public void update() {
        NetRequest.getInstance().get(UrlConstants.INDEX_CONFIG, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                for (Iterator<String> keys = response.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    try {
                        put(key, response.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "index_config", true);
    }
}
