/*
 * Limits the anchor recommendation to once per UTC day. needShow compares a stored day number with
 * today's. Loading stores today before the request goes out, so even a failed request uses up the
 * day.
 */
package qsbk.app.live.recommend;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;

/**
 * After a call that did not connect, recommends another anchor, once a day.
 */
public class UserRecommendManager {
    private static final String KEY_DAY = "ovo_recommend_day";

    private static long today() {
        // Whole days since the epoch in UTC, so the day changes at UTC midnight rather than local
        // midnight.
        return System.currentTimeMillis() / (24L * 3600 * 1000);
    }

    public static boolean needShow() {
        return PreferenceUtils.instance().getLong(KEY_DAY, -1) != today();
    }

    public static void loadUserRecommendAnthor(final OneVsOne missed) {
        PreferenceUtils.instance().putLong(KEY_DAY, today());
        NetRequest.getInstance().get(UrlConstants.ONE_VS_ONE_RECOMMEND, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                OneVsOne one = response.getResponse("recommend_list", new TypeToken<OneVsOne>() { });
                // No toast when the suggested anchor has no name or equals the missed call's
                // anchor; a missing missed call or author never blocks it.
                if (one != null && one.author != null && !TextUtils.isEmpty(one.author.name)
                        && (missed == null || missed.author == null || !one.author.equals(missed.author))) {
                    ToastUtil.Long("为你推荐: " + one.author.name);
                }
            }
        }, "ovo_recommend", true);
    }
}
