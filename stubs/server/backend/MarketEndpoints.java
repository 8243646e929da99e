// Backend replacement: the market's goods by kind, buying with the signed-in user's balance into their
// backpack (user "balance", "backpack"), using and stopping backpack goods, and the beauty bundles. The goods'
// pictures (the config's template that their "pt" names, filled with "pic" or "popup") and the bundles' icons and
// sticker zips (a picture each, which the app unpacks into the bundle's folder) are served as files.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.net.UrlConstants;

public class MarketEndpoints {
    public static final int ERR_NOT_ENOUGH_COIN = -421;

    private static final String[] KINDS = {"props", "join_scene", "avatar_frame", "chat_effect"};

    public void register(Backend b) throws Exception {
        JSONObject templates = b.state.getJSONObject("config").getJSONObject("template");
        for (String kind : KINDS) {
            JSONArray goods = b.state.getJSONObject("market").getJSONArray(kind);
            for (int i = 0; i < goods.length(); i++) {
                String template = templates.getString(goods.getJSONObject(i).getString("pt")).replace("$static", "");
                for (String pic : new String[]{"pic", "popup"}) {
                    if (goods.getJSONObject(i).has(pic)) ResourceEndpoints.image(b, template.replace("$", goods.getJSONObject(i).getString(pic)));
                }
            }
        }
        for (String list : new String[]{"data", "punish"}) {
            JSONArray bundles = b.state.getJSONObject("beauty_bundle").getJSONArray(list);
            for (int i = 0; i < bundles.length(); i++) {
                JSONObject bundle = bundles.getJSONObject(i);
                byte[] zip = ResourceEndpoints.zip(new String[]{bundle.getInt("sid") + ".png"}, new byte[][]{ResourceEndpoints.image(b, bundle.getString("img"))});
                b.files.put(bundle.getString("dwn").replace("$server", ""), zip);
                bundle.put("m", ResourceEndpoints.md5(zip));
            }
        }
        String[] market = {UrlConstants.LIVE_MARKET_PROPS, UrlConstants.LIVE_MARKET_ENTER_EFFECT,
                UrlConstants.LIVE_MARKET_AVATAR_BOX, UrlConstants.LIVE_MARKET_CHAT_EFFECT};
        String[] backpack = {UrlConstants.LIVE_BACKPACK_PROPS, UrlConstants.LIVE_BACKPACK_ENTER_EFFECT,
                UrlConstants.LIVE_BACKPACK_AVATAR_BOX, UrlConstants.LIVE_BACKPACK_CHAT_EFFECT};
        for (int i = 0; i < KINDS.length; i++) {
            String kind = KINDS[i];
            b.on(market[i], call -> ListsEndpoints.withServer(b, new JSONObject().put("feed", b.state.getJSONObject("market").getJSONArray(kind))));
            b.on(backpack[i], call -> {
                JSONObject user = call.user();
                return user == null ? Backend.error(Backend.ERR_NOT_LOGIN, "请先登录") : ListsEndpoints.withServer(b, new JSONObject().put("feed", bag(user, kind)));
            });
        }
        // the goods (id, of kind "type") for its price: its days of validity go into the backpack
        b.on(UrlConstants.LIVE_MARKET_BUY, call -> {
            JSONObject user = call.user();
            if (user == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
            JSONObject goods = find(b.state.getJSONObject("market").getJSONArray(call.param("type")), call.param("id"));
            if (goods == null) return Backend.error(404, "商品不存在");
            long coin = user.optLong("balance");
            if (coin < goods.getLong("coin")) return Backend.error(ERR_NOT_ENOUGH_COIN, "钻石余额不足");
            user.put("balance", coin - goods.getLong("coin"));
            JSONArray bag = bag(user, call.param("type"));
            JSONObject owned = find(bag, call.param("id"));
            if (owned == null) {
                owned = new JSONObject(goods.toString()).put("enable", false).put("exprie_day", -1);
                bag.put(owned);
            }
            long valid = goods.optLong("valid");
            owned.put("exprie_day", valid == 0 ? -1 : Math.max(owned.optInt("exprie_day"), 0) + (int) Math.ceil(valid / 86400.0));
            return new JSONObject().put("coin", user.getLong("balance"));
        });
        b.on(UrlConstants.LIVE_BAG_EQUIP, call -> enable(call, "join_scene", true));
        b.on(UrlConstants.LIVE_BAG_TAKE_OFF_ENTER_EFFECT, call -> enable(call, "join_scene", false));
        b.on(UrlConstants.LIVE_BAG_EQUIP_NOBLE, call -> enable(call, "props", true));
        b.on(UrlConstants.LIVE_BAG_ENABLE_CHAT_EFFECT, call -> enable(call, "chat_effect", "true".equals(call.param("enable"))));
        b.on(UrlConstants.LIVE_BAG_ENABLE_AVATAR_BOX, call -> enable(call, "avatar_frame", "true".equals(call.param("enable"))));
        b.on(UrlConstants.LIVE_BEAUTY_BUNDLE, call -> ListsEndpoints.withServer(b, b.state.getJSONObject("beauty_bundle")));
    }

    /** Turns the backpack goods id of kind on (the others of its kind off) or off. */
    private static JSONObject enable(Backend.Call call, String kind, boolean on) throws Exception {
        JSONObject user = call.user();
        if (user == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
        JSONArray bag = bag(user, kind);
        JSONObject goods = find(bag, call.param("id"));
        if (goods == null) return Backend.error(404, "背包中没有该物品");
        for (int i = 0; i < bag.length() && on; i++) bag.getJSONObject(i).put("enable", false);
        goods.put("enable", on);
        return new JSONObject().put("coin", user.optLong("balance")).put("enable", on);
    }

    private static JSONArray bag(JSONObject user, String kind) throws Exception {
        if (!user.has("backpack")) user.put("backpack", new JSONObject());
        JSONObject backpack = user.getJSONObject("backpack");
        if (!backpack.has(kind)) backpack.put(kind, new JSONArray());
        return backpack.getJSONArray(kind);
    }

    private static JSONObject find(JSONArray goods, String id) throws Exception {
        for (int i = 0; goods != null && i < goods.length(); i++) {
            if (String.valueOf(goods.getJSONObject(i).getLong("id")).equals(id)) return goods.getJSONObject(i);
        }
        return null;
    }
}
