// Backend replacement: the domain config, the live config and the index config.
package backend;

import org.json.JSONObject;

import qsbk.app.core.net.UrlConstants;

public class CoreEndpoints {

    public void register(Backend b) throws Exception {
        // the gifts' icons, served as files
        JSONObject gifts = b.state.getJSONObject("config").getJSONObject("all_gift_data");
        for (java.util.Iterator<String> ids = gifts.keys(); ids.hasNext(); ) ResourceEndpoints.image(b, gifts.getJSONObject(ids.next()).getString("ig"));
        // the domains of state "domain", with "$server" standing for this server
        b.on(UrlConstants.DOMAIN_CONF, call -> new JSONObject().put("domain",
                new JSONObject(b.state.getJSONObject("domain").toString().replace("$server", b.url()))));
        // "$static" in the config stands for this server, where its resource files are
        b.on(UrlConstants.LIVE_CONFIG, call -> new JSONObject(b.state.getJSONObject("config").toString().replace("$static", b.url())));
        b.on(UrlConstants.INDEX_CONFIG, call -> b.state.getJSONObject("index_config"));
    }
}
