/*
 * Loads a rewarded video ad for a placement chosen from remote index config, shows it as soon as
 * its video is cached, and, after the user closes an ad that granted a reward, reports the
 * completion to a server mission and notifies a hosting web page. loadAndShowAD builds a new
 * RewardVideoAD per call and keeps it in a shared field that showAD and the wrapper listener read.
 * Outcomes reach RewardVideoLoadAndShowListener: success when shown, or failure for a load error,
 * an expired ad or an ad already shown. A fan-out listener wrapper and a logging base listener,
 * which loadAndShowAD extends, are also defined.
 */
package qsbk.app.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.IndexConfig;
import qsbk.app.QsbkApp;
import qsbk.app.activity.SimpleWebActivity;
import qsbk.app.business.cafe.plugin.RewardVideoPlugin;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.core.AsyncTask;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.Md5Utils;
import qsbk.app.core.web.route.IWebResponse;

public class GDTRewardVideoHelper implements RewardVideoHelper {

    /**
     * Default placement id, returned by getPosIdByType whenever the config has no usable entry for
     * a type.
     */
    public static final String POS_ID = "YOUR_GDT_POS_ID";
    private static final String TAG = "GDTRewardVideoHelper";

    /**
     * Replaced on every loadAndShowAD call, so showAD always acts on the most recently created ad.
     */
    private RewardVideoAD rewardVideoAD;

    private boolean hasInited = false;

    @Override
    public void init(Context context) {
        // Makes repeated init calls no-ops after the first.
        if (hasInited) {
            return;
        }
        hasInited = true;
    }

    @Override
    public void loadAndShowAD(final Activity activity, String type, final RewardVideoPlugin.RewardVideoLoadAndShowListener listener) {
        // Each call creates a fresh ad with its own listener, dropping the reference to any
        // earlier ad.
        rewardVideoAD = new RewardVideoAD(activity, getPosIdByType(type), new SimpleRewardVideoADListener() {
            // Per-ad flag set by onReward; closing before the reward callback therefore earns
            // nothing.
            private boolean rewarded;

            @Override
            public void onVideoCached() {
                super.onVideoCached();
                // Showing waits for the cached callback rather than onADLoad, so playback starts
                // from a locally cached video.
                showAD(activity, listener);
            }

            @Override
            public void onError(AdError adError) {
                super.onError(adError);
                // Every SDK error, whatever its code, is reported to the caller as ERR_NOT_LOADED.
                listener.onFailure(State.ERR_NOT_LOADED);
            }

            @Override
            public void onReward() {
                super.onReward();
                rewarded = true;
            }

            @Override
            public void onADClose() {
                super.onADClose();
                // The reward is reported only when the ad granted a reward, the activity is still
                // alive and a user is logged in.
                if (!rewarded || activity.isFinishing() || !QsbkApp.isUserLogin()) {
                    return;
                }

                String mission = Constants.MISSION_REEARD_VIDEO_COMPLETE;
                HashMap<String, Object> params = new HashMap<>();
                String userId = QsbkApp.getLoginUserInfo().userId;
                params.put("user_id", userId);
                // Fixed amount of 150 per completed video, named QbCoin.
                params.put("reward_amount", 150);
                params.put("reward_name", "QbCoin");
                params.put("unit_id", getPosIdByType(type));
                params.put("unit_type", type);
                // Transaction id is the first 24 characters of the MD5 of the user id concatenated
                // with the current millisecond time, e.g. user "42" at time T hashes the string
                // "42" followed by T.
                params.put("trans_id", Md5Utils.encryptMD5(userId + System.currentTimeMillis()).substring(0, 24));
                EncryptHttpTask task = new EncryptHttpTask(mission, mission, new HttpCallBack() {
                    @Override
                    public void onSuccess(String flag, JSONObject jsonObject) {
                        Log.e(RewardVideoPlugin.class.getSimpleName(), "onSuccess " + jsonObject.toString());
                        // The request finishes asynchronously, so the activity may have finished
                        // in the meantime.
                        if (activity.isFinishing()) {
                            return;
                        }
                        // Only SimpleWebActivity hosts are told of the close, through a
                        // "rewardVideo"/"closed" request whose response is ignored.
                        if (activity instanceof SimpleWebActivity) {
                            ((SimpleWebActivity)activity).reqWeb("rewardVideo", "closed", null, new IWebResponse() {
                                @Override
                                public void webResponse(JSONObject json) throws JSONException {

                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String flag, String errMsg) {
                        Log.e(RewardVideoPlugin.class.getSimpleName(), "onFailure " + errMsg);
                    }
                });
                task.setMapParams(params);
                // Runs the report on the shared thread pool so the close callback does not block.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        });
        // Starts loading; the listener callbacks above drive showing and reporting from here on.
        rewardVideoAD.loadAD();
    }

    /**
     * Reads QBAdPlaceIdMap[type] from index config and uses index 1 of that array, e.g.
     * {"video":["x","y"]} with type "video" gives "y"; an absent map, key, non-array value or
     * empty index 1 falls back to POS_ID.
     */
    private String getPosIdByType(String type) {
        String placeId = POS_ID;
        if (IndexConfig.getInstance().has("QBAdPlaceIdMap")) {
            JSONObject qbAdPlaceIdMap = IndexConfig.getInstance().optJSONObject("QBAdPlaceIdMap");
            if (qbAdPlaceIdMap.has(type)) {
                JSONArray rewardVideoPlaceIds = qbAdPlaceIdMap.optJSONArray(type);
                if (rewardVideoPlaceIds != null && !TextUtils.isEmpty(rewardVideoPlaceIds.optString(1))) {
                    placeId = rewardVideoPlaceIds.optString(1);
                }
            }
        }
        return placeId;
    }

    private State showAD(Activity activity, RewardVideoPlugin.RewardVideoLoadAndShowListener listener) {
        State resultState;
        // Outcomes are SUCCESS when shown, ERR_EXPIRE when too close to expiry, ERR_SHOWN when
        // this ad was already displayed.
        if (!rewardVideoAD.hasShown()) {
            // Safety margin in milliseconds, e.g. expiry at elapsed time 60000 and now 59500 gives
            // 59500 < 59000 false, so ERR_EXPIRE.
            long delta = 1000;
            // only show if the ad does not expire within the next second
            if (SystemClock.elapsedRealtime() < (rewardVideoAD.getExpireTimestamp() - delta)) {
                rewardVideoAD.showAD();
                resultState = State.SUCCESS;
            } else {
                resultState = State.ERR_EXPIRE;
            }
        } else {
            resultState = State.ERR_SHOWN;
        }
        // Every outcome is logged at error level, successes included.
        Log.e(TAG, resultState.getMsg());
        // Exactly one listener callback fires per showAD call, matching the returned state.
        if (resultState == State.SUCCESS) {
            listener.onSuccess();
        } else {
            listener.onFailure(resultState);
        }
        return resultState;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Forwards each SDK callback to every registered listener, skipping nulls, then logs the
     * event; registration ignores duplicates.
     */
    private class RewardVideoADListenerWrapper implements RewardVideoADListener {

        private List<RewardVideoADListener> wrappers = new ArrayList<>();

        RewardVideoADListenerWrapper() {}

        public void addRewardVideoADListener(RewardVideoADListener rewardVideoADListener) {
            if (!wrappers.contains(rewardVideoADListener)) {
                wrappers.add(rewardVideoADListener);
            }
        }

        public void removeRewardVideoADListener(RewardVideoADListener rewardVideoADListener) {
            wrappers.remove(rewardVideoADListener);
        }

        @Override
        public void onADLoad() {
            for (RewardVideoADListener rewardVideoADListener : wrappers) {
                if (rewardVideoADListener != null) {
                    rewardVideoADListener.onADLoad();
                }
            }

            // The expire timestamp is on the elapsedRealtime clock, so the remaining time is added
            // to wall-clock now to log a readable date.
            String loadAdInfo = "load ad success ! expireTime = "
                    + new Date(System.currentTimeMillis() + rewardVideoAD.getExpireTimestamp()
                    - SystemClock.elapsedRealtime());
            Log.d(TAG, loadAdInfo + " , eCPM = " + rewardVideoAD.getECPM() + " , eCPMLevel = "
                    + rewardVideoAD.getECPMLevel());
        }

        @Override
        public void onVideoCached() {
            for (RewardVideoADListener rewardVideoADListener : wrappers) {
                if (rewardVideoADListener != null) {
                    rewardVideoADListener.onVideoCached();
                }
            }
            Log.i(TAG, "onVideoCached");
        }

        @Override
        public void onADShow() {
            for (RewardVideoADListener rewardVideoADListener : wrappers) {
                if (rewardVideoADListener != null) {
                    rewardVideoADListener.onADShow();
                }
            }
            Log.i(TAG, "onADShow");
        }

        @Override
        public void onADExpose() {
            for (RewardVideoADListener rewardVideoADListener : wrappers) {
                if (rewardVideoADListener != null) {
                    rewardVideoADListener.onADExpose();
                }
            }
            Log.i(TAG, "onADExpose");
        }

        @Override
        public void onReward() {
            for (RewardVideoADListener rewardVideoADListener : wrappers) {
                if (rewardVideoADListener != null) {
                    rewardVideoADListener.onReward();
                }
            }
            Log.i(TAG, "onReward");
        }

        @Override
        public void onADClick() {
            for (RewardVideoADListener rewardVideoADListener : wrappers) {
                if (rewardVideoADListener != null) {
                    rewardVideoADListener.onADClick();
                }
            }
            // Logs the click URL from the ad's extension map.
            Log.i(TAG,
                    "onADClick " + "clickUrl: " + rewardVideoAD.getExts().get("clickUrl"));
        }

        @Override
        public void onVideoComplete() {
            for (RewardVideoADListener rewardVideoADListener : wrappers) {
                if (rewardVideoADListener != null) {
                    rewardVideoADListener.onVideoComplete();
                }
            }
            Log.i(TAG, "onVideoComplete");
        }

        @Override
        public void onADClose() {
            for (RewardVideoADListener rewardVideoADListener : wrappers) {
                if (rewardVideoADListener != null) {
                    rewardVideoADListener.onADClose();
                }
            }
            Log.i(TAG, "onADClose");
        }

        @Override
        public void onError(AdError adError) {
            for (RewardVideoADListener rewardVideoADListener : wrappers) {
                if (rewardVideoADListener != null) {
                    rewardVideoADListener.onError(adError);
                }
            }
            Log.i(TAG, String
                    .format(Locale.getDefault(), "onError, error code: %d, error msg: %s", adError.getErrorCode(),
                            adError.getErrorMsg()));
        }

    }

    /**
     * Base listener that only logs each callback; loadAndShowAD's subclass overrides some events
     * and calls super first.
     */
    public static class SimpleRewardVideoADListener implements RewardVideoADListener {

        public void onADLoad() {
            LogUtils.d("SimpleRewardVideoADListener", "onADLoad");
        }

        public void onVideoCached() {
            LogUtils.d("SimpleRewardVideoADListener", "onVideoCached");
        }

        public void onADShow() {
            LogUtils.d("SimpleRewardVideoADListener", "onADShow");
        }

        public void onADExpose() {
            LogUtils.d("SimpleRewardVideoADListener", "onADExpose");
        }

        public void onReward() {
            LogUtils.d("SimpleRewardVideoADListener", "onReward");
        }

        public void onADClick() {
            LogUtils.d("SimpleRewardVideoADListener", "onADClick");
        }

        public void onVideoComplete() {
            LogUtils.d("SimpleRewardVideoADListener", "onVideoComplete");
        }

        public void onADClose() {
            LogUtils.d("SimpleRewardVideoADListener", "onADClose");
        }

        public void onError(AdError adError) {
            LogUtils.d("SimpleRewardVideoADListener",
                    "onError code:" + adError.getErrorCode() + " msg:" + adError.getErrorMsg());
        }
    }
}
