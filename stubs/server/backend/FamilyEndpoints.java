// Backend replacement: families (state "families"): the weekly ranking by fame, the signed-in user's
// family, the create gate and form, and the anchors a family supports (their avatars served as files).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.net.UrlConstants;

public class FamilyEndpoints {
    public static final int ERR_HAS_FAMILY = -701;

    public void register(Backend b) throws Exception {
        // the families by fame, page by page ("f"), each with its rank; "t" holds the avatar template
        b.on(UrlConstants.LIVE_RANK_FAMILY_WEEK, call -> {
            JSONArray ranked = new JSONArray();
            for (JSONObject family : ranked(b)) ranked.put(entry(b, family));
            return Backend.page(call, ranked, "f").put("t", templates(b));
        });
        // the signed-in user's family ("m", absent when the user has none)
        b.on(UrlConstants.FAMILY_MY_DATA, call -> {
            JSONObject user = call.user();
            if (user == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
            JSONObject family = familyOf(b, user);
            JSONObject answer = new JSONObject().put("t", templates(b));
            return family == null ? answer : answer.put("m", entry(b, family));
        });
        b.on(UrlConstants.FAMILY_CREATE_APPLY, call -> {
            JSONObject refusal = refusal(b, call);
            return refusal != null ? refusal : new JSONObject();
        });
        // a new family of the params "name" and "badge", with the user as its member
        b.on(UrlConstants.FAMILY_CREATE, call -> {
            JSONObject refusal = refusal(b, call);
            if (refusal != null) return refusal;
            String name = call.param("name"), badge = call.param("badge");
            if (name == null || name.isEmpty() || badge == null || badge.isEmpty()) return Backend.error(-1, "请填写家族名称和徽章");
            JSONArray families = b.state.getJSONArray("families");
            long id = 0;
            for (int i = 0; i < families.length(); i++) {
                JSONObject family = families.getJSONObject(i);
                if (family.getString("n").equals(name)) return Backend.error(-1, "家族名称已存在");
                id = Math.max(id, family.getLong("i"));
            }
            JSONObject family = new JSONObject().put("i", id + 1).put("n", name).put("b", badge).put("l", 1).put("f", 0).put("u", 0)
                    .put("members", new JSONArray().put(call.user().getLong("id"))).put("anchors", new JSONArray());
            families.put(family);
            return new JSONObject().put("m", entry(b, family));
        });
        // the anchors the family (param "familyId") supports, page by page ("msg"); "t" their texts
        b.on(UrlConstants.FAMILY_ANCHOR_SUPPORT, call -> {
            JSONObject family = find(b, call.intParam("familyId", 0));
            if (family == null) return Backend.error(404, "家族不存在");
            return ListsEndpoints.withServer(b, Backend.page(call, family.getJSONArray("anchors"), "msg").put("t", new JSONObject().put("days", "已扶持$天")));
        });
        JSONArray families = b.state.getJSONArray("families");
        for (int i = 0; i < families.length(); i++) {
            JSONArray anchors = families.getJSONObject(i).getJSONArray("anchors");
            for (int a = 0; a < anchors.length(); a++) ResourceEndpoints.image(b, anchors.getJSONObject(a).getJSONObject("u").getString("headurl"));
        }
        for (int i = 1; i <= 32; i++) b.files.put("/family/avatar/" + i + ".png", ResourceEndpoints.png(16, 16, 0xff000000 | (0x27d3a1 * i & 0xffffff)));
    }

    /** A guest or a member of a family may not create one. */
    private static JSONObject refusal(Backend b, Backend.Call call) throws Exception {
        JSONObject user = call.user();
        if (user == null) return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
        return familyOf(b, user) == null ? null : Backend.error(ERR_HAS_FAMILY, "你已经加入了家族，不能再创建家族");
    }

    private static List<JSONObject> ranked(Backend b) throws Exception {
        JSONArray families = b.state.getJSONArray("families");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < families.length(); i++) list.add(families.getJSONObject(i));
        list.sort((x, y) -> Long.compare(y.optLong("f"), x.optLong("f")));
        return list;
    }

    /** The family as the app reads it: its rank r among all, its avatar c filled into template "avatar". */
    private static JSONObject entry(Backend b, JSONObject family) throws Exception {
        JSONObject entry = new JSONObject();
        for (String key : new String[]{"i", "n", "b", "l", "f", "u"}) entry.put(key, family.get(key));
        return entry.put("r", ranked(b).indexOf(family) + 1).put("c", String.valueOf(family.getLong("i"))).put("t", "avatar");
    }

    private static JSONObject templates(Backend b) throws Exception {
        return new JSONObject().put("avatar", b.url() + "/family/avatar/$.png");
    }

    private static JSONObject familyOf(Backend b, JSONObject user) throws Exception {
        JSONArray families = b.state.getJSONArray("families");
        for (int i = 0; i < families.length(); i++) {
            JSONArray members = families.getJSONObject(i).getJSONArray("members");
            for (int m = 0; m < members.length(); m++) {
                if (members.getLong(m) == user.optLong("id", -1)) return families.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject find(Backend b, long id) throws Exception {
        JSONArray families = b.state.getJSONArray("families");
        for (int i = 0; i < families.length(); i++) {
            if (families.getJSONObject(i).getLong("i") == id) return families.getJSONObject(i);
        }
        return null;
    }
}
