package qsbk.app.ad.feedsad;

import qsbk.app.core.service.StatServiceHelper;

/**
 * Feed-ad statistics: each request, load, show and click goes to the stat service with its params.
 */
public class FeedsAdStat2 {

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
        StatServiceHelper.onEvent("mobile_feeds_ad_" + event, params.params);
    }
}
