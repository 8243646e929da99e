/*
 * The type-61 message carries a web page URL and how long to show it. A missing body gives a null
 * URL and a time of 0.
 */
package qsbk.app.live.model;

//message type:61
public class LiveActivityMessage extends LiveMessage {
    public LiveActivityMessageContent m;

    @Override
    public LiveActivityMessageContent getLiveMessageContent() {
        return m;
    }

    public String getWebUrl() {
        return m != null ? m.url : null;
    }

    /** How long the page shows, in seconds (0: until closed). */
    public long getShowTime() {
        return m != null ? m.time : 0;
    }

    /**
     * Adds the page URL and the show time to the common message body.
     */
    public static class LiveActivityMessageContent extends LiveCommonMessageContent {
        public String url;
        public long time;
    }
}
