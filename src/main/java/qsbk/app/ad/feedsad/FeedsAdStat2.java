package qsbk.app.ad.feedsad;

import qsbk.app.core.utils.LogUtils;

/**
 * Feed-ad statistics: each request, load, show and click is reported with its params.
 */
public class FeedsAdStat2 {
    public static final String TAG = "FeedsAdStat2";

    public static StatParams buidParams() {
        return new StatParams();
    }

    public static void onRequest(StatParams params) {
        report("request", params);
    }

    public static void onLoad(StatParams params) {
        report("load", params);
    }

    public static void onShow(StatParams params) {
        report("show", params);
    }

    public static void onClick(StatParams params) {
        report("click", params);
    }

    private static void report(String event, StatParams params) {
        LogUtils.d(TAG, event + " " + params);
    }
}
