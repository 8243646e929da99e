// Backend replacement: the domain config, the live config and the index config.
package backend;

import org.json.JSONObject;

import java.util.Iterator;

import qsbk.app.core.net.UrlConstants;

public class CoreEndpoints {

    public void register(Backend b) {
        // the domains of state "domain", with "$port" standing for this server's port
        b.on(UrlConstants.DOMAIN_CONF, call -> {
            JSONObject domain = new JSONObject();
            JSONObject seed = b.state.getJSONObject("domain");
            String port = b.url().substring(b.url().lastIndexOf(':') + 1);
            for (Iterator<String> keys = seed.keys(); keys.hasNext(); ) {
                String key = keys.next();
                domain.put(key, seed.getString(key).replace("$port", port));
            }
            return new JSONObject().put("domain", domain);
        });
        // "$static" in the config stands for this server, where its resource files are
        b.on(UrlConstants.LIVE_CONFIG, call -> new JSONObject(b.state.getJSONObject("config").toString().replace("$static", b.url())));
        b.on(UrlConstants.INDEX_CONFIG, call -> b.state.getJSONObject("index_config"));
    }
}
