// Backend replacement: the reward for a watched rewarded video.
package backend;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.core.net.UrlConstants;

public class AdEndpoints {

    public void register(Backend b) {
        UrlConstants.getApiDomain(); // builds the app's URLs, qsbk.app.Constants' among them
        // a signed-in user's reward, recorded once per trans_id in state "reward_videos"
        b.on(Constants.MISSION_REEARD_VIDEO_COMPLETE, call -> {
            JSONObject user = call.user();
            if (user == null) return Backend.error(Backend.ERR_NOT_LOGIN, "not login");
            String transId = call.param("trans_id");
            if (transId == null || transId.isEmpty()) return Backend.error(-1, "no trans_id");
            JSONObject rewards = b.state.optJSONObject("reward_videos");
            if (rewards == null) b.state.put("reward_videos", rewards = new JSONObject());
            if (rewards.has(transId)) return Backend.error(-2, "already rewarded");
            int amount = call.intParam("reward_amount", 0);
            rewards.put(transId, new JSONObject().put("user_id", call.param("user_id"))
                    .put("reward_amount", amount).put("reward_name", call.param("reward_name"))
                    .put("unit_id", call.param("unit_id")).put("unit_type", call.param("unit_type")));
            return new JSONObject().put("err", 0).put("reward_amount", amount);
        });
    }
}
