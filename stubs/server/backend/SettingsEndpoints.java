// Backend replacement: the notification/privacy switches, official accounts, blacklist, contacts and groups.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.net.UrlConstants;

public class SettingsEndpoints {

    private Backend b;

    public void register(Backend backend) {
        b = backend;
        // a POST stores the signed-in user's switches that it carries; every call answers the stored ones
        b.on(UrlConstants.IM_NOTIFY_SETTING, call -> {
            JSONObject user = call.user();
            if (user == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
            JSONObject stored = mine("notify_settings", user, new JSONObject());
            if ("POST".equals(call.method)) {
                for (String key : call.params.keySet()) {
                    if (!key.equals("sign")) stored.put(key, call.param(key));
                }
            }
            return new JSONObject().put("settings", stored);
        });
        b.on(UrlConstants.OFFICIAL_SUBSCRIBE_LIST, call -> new JSONObject().put("list", im().getJSONArray("officials")));
        b.on(UrlConstants.CONTACT_LIST, call -> list(call, "contacts"));
        b.on(UrlConstants.MY_GROUP_LIST, call -> list(call, "groups"));
        b.on(UrlConstants.BLACKLIST_LIST, call -> list(call, "blacklist"));
        // BlackUtils: f_uid (with f_source) joins or leaves the signed-in user's blacklist
        b.on(UrlConstants.BLACKLIST_ADD, call -> black(call, true));
        b.on(UrlConstants.BLACKLIST_DELETE, call -> black(call, false));
    }

    private JSONObject im() throws Exception {
        return b.state.getJSONObject("im");
    }

    /** The user's entry under key (by user id), made from seed when missing. */
    private <T> T mine(String key, JSONObject user, T seed) throws Exception {
        if (!im().has(key)) im().put(key, new JSONObject());
        JSONObject byUser = im().getJSONObject(key);
        String id = user.optString("id");
        if (!byUser.has(id)) byUser.put(id, seed);
        @SuppressWarnings("unchecked") T value = (T) byUser.get(id);
        return value;
    }

    private JSONObject list(Backend.Call call, String key) throws Exception {
        JSONObject user = call.user();
        if (user == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
        return new JSONObject().put("list", mine(key, user, new JSONArray()));
    }

    private JSONObject black(Backend.Call call, boolean add) throws Exception {
        JSONObject user = call.user();
        if (user == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
        JSONArray list = mine("blacklist", user, new JSONArray());
        String uid = call.param("f_uid");
        for (int i = list.length() - 1; i >= 0; i--) {
            if (uid.equals(list.getJSONObject(i).optString("id"))) list.remove(i);
        }
        if (add) {
            JSONObject other = b.user(uid);
            list.put(new JSONObject().put("id", uid).put("origin", call.param("f_source")).put("name", other != null ? other.optString("name", uid) : uid));
        }
        return new JSONObject();
    }
}
