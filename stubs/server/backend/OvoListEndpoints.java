// Backend replacement: the one-to-one anchor list (anchors of the one-to-one area, the ones who can be
// called first, with the list's banners and its entry card on the first page); their avatars, the banners and the
// card's covers are served as files.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import qsbk.app.core.net.UrlConstants;

public class OvoListEndpoints {

    public void register(Backend b) throws Exception {
        JSONObject list = b.state.getJSONObject("ovo_list");
        JSONArray anchors = b.state.getJSONObject("ovo").getJSONArray("anchors");
        for (int i = 0; i < list.getJSONArray("anchors").length(); i++) {
            anchors.put(list.getJSONArray("anchors").get(i));
            ResourceEndpoints.image(b, list.getJSONArray("anchors").getJSONObject(i).getString("headurl"));
        }
        for (int i = 0; i < list.getJSONArray("banners").length(); i++) ResourceEndpoints.image(b, list.getJSONArray("banners").getJSONObject(i).getString("url"));
        for (int i = 0; i < list.getJSONObject("one_enter").getJSONArray("covers").length(); i++) ResourceEndpoints.image(b, list.getJSONObject("one_enter").getJSONArray("covers").getString(i));
        OvoEndpoints ovo = new OvoEndpoints();
        ovo.b = b;
        b.on(UrlConstants.ONE_VS_ONE_LIST, call -> {
            JSONObject me = ovo.me(call);
            if (me == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
            List<JSONObject> shown = new ArrayList<>();
            JSONArray all = ovo.ovo().getJSONArray("anchors");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optLong("origin_id") != me.optLong("origin_id")) shown.add(all.getJSONObject(i));
            }
            // online first, then busy, then offline
            shown.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("status") == 1 ? 0 : a.optInt("status") >= 2 ? 1 : 2));
            JSONArray feeds = new JSONArray();
            for (JSONObject a : shown) feeds.put(ovo.oneVsOne(a, me));
            JSONObject answer = Backend.page(call, feeds, "feeds");
            if (call.intParam("page", 1) == 1) {
                answer.put("banner", b.state.getJSONObject("ovo_list").getJSONArray("banners"))
                        .put("one_enter", b.state.getJSONObject("ovo_list").getJSONObject("one_enter"));
            }
            return new JSONObject(answer.toString().replace("$server", b.url()));
        });
    }
}
