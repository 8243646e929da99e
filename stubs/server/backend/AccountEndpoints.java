// Backend replacement: sign-in (the login screen's stand-in), the adolescent-mode articles and code check.
package backend;

import org.json.JSONObject;

import java.util.Iterator;

import qsbk.app.Constants;
import qsbk.app.core.net.UrlConstants;

public class AccountEndpoints {

    public void register(Backend b) throws Exception {
        // a user's avatar ("$server" in a head url stands for this server)
        b.files.put("/avatar/1001.png", ResourceEndpoints.png(16, 16, 0xff3f51b5));
        // state "users" by token: the user whose name and password match signs in with that token
        b.on(UrlConstants.LOGIN, call -> {
            JSONObject users = b.state.getJSONObject("users");
            for (Iterator<String> tokens = users.keys(); tokens.hasNext(); ) {
                String token = tokens.next();
                JSONObject user = users.getJSONObject(token);
                if (user.getString("name").equals(call.param("name")) && user.getString("password").equals(call.param("password"))) {
                    JSONObject shown = new JSONObject(user.toString().replace("$server", b.url()));
                    shown.remove("password");
                    return new JSONObject().put("token", token).put("user", shown);
                }
            }
            return Backend.error(-1, "用户名或密码错误");
        });
        // the articles of adolescent mode (state "adolescent_articles"), paged
        b.on(UrlConstants.ADOLESCENT_ARTICLE_LIST, call -> Backend.page(call, b.state.getJSONArray("adolescent_articles"), "items"));
        // the signed-in user's adolescent-mode code (state "users", field "youth_code")
        b.on(Constants.YOUTH_VERIFY, call -> {
            JSONObject user = call.user();
            if (user == null) {
                return Backend.error(Backend.ERR_NOT_LOGIN, "请先登录");
            }
            return user.optString("youth_code").equals(call.param("code")) ? new JSONObject().put("err", 0)
                    : Backend.error(-1, "密码错误");
        });
    }
}
