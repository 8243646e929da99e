package qsbk.app;

/**
 * App-level constants; the URLs follow the api domain of UrlConstants.
 */
public class Constants {
    public static String MISSION_REEARD_VIDEO_COMPLETE;
    public static String YOUTH_VERIFY;
    public static final String START_A_CONVERSATION = "start_a_conversation";

    static {
        // the URLs are built when UrlConstants loads
        qsbk.app.core.net.UrlConstants.getApiDomain();
    }

    public static void buildUrls(String apiDomain) {
        MISSION_REEARD_VIDEO_COMPLETE = apiDomain + "/v1/mission/reward_video/complete";
        YOUTH_VERIFY = apiDomain + "/v1/youth/verify";
    }
}
