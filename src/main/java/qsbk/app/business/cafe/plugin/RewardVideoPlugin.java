/*
 * Bridges a web page's request to RewardVideoManager. exec accepts only the "loadAndShowAd" action
 * and passes the page's "type" argument and a listener on to the manager. The listener's success
 * or failure becomes one JSON answer through the page callback. onDestroy passes the host's
 * teardown on to the manager.
 */
package qsbk.app.business.cafe.plugin;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.ad.reward.RewardVideoManager;
import qsbk.app.ad.reward.State;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.route.IWebResponse;

/**
 * The web page's rewarded video: "loadAndShowAd" with the ad type loads and shows one and answers
 * whether it is shown.
 */
public class RewardVideoPlugin extends Plugin {
    public static final String NAME = "rewardVideo";

    public interface RewardVideoLoadAndShowListener {
        void onSuccess();

        void onFailure(State state);
    }

    public RewardVideoPlugin(Activity activity) {
        super(activity);
    }

    @Override
    public void exec(String action, JSONObject args, final IWebResponse callback) throws JSONException {
        // Any other action is answered at once with result "fail" and the action's name, and the
        // manager is not touched.
        if (!"loadAndShowAd".equals(action)) {
            callback.webResponse(new JSONObject().put("result", "fail").put("msg", "unknown action " + action));
            return;
        }
        RewardVideoManager.INSTANCE.loadAndShowAd(mActivity, args.optString("type"), new RewardVideoLoadAndShowListener() {
            @Override
            public void onSuccess() {
                answer(callback, "success", null);
            }

            @Override
            public void onFailure(State state) {
                answer(callback, "fail", state);
            }
        });
    }

    /**
     * Builds {"result": ...}. On failure it also adds the State's enum name and message:
     * ERR_EXPIRE gives state "ERR_EXPIRE" with its text. Success carries neither key.
     */
    private static void answer(IWebResponse callback, String result, State state) {
        try {
            JSONObject json = new JSONObject().put("result", result);
            if (state != null) {
                json.put("state", state.name()).put("msg", state.getMsg());
            }
            callback.webResponse(json);
        } catch (JSONException e) {
            LogUtils.e(NAME, "answer", e);
        }
    }

    @Override
    public void onDestroy() {
        RewardVideoManager.INSTANCE.onDestroy();
    }
}
