/*
 * The type-122 message reports the state of a one-to-one round. Every getter reads through c(),
 * which puts an empty content in place of a missing body. As a result, none of the getters throws:
 * each returns 0 or null, just as the fields of an empty body would.
 */
package qsbk.app.live.model;

//message type:122
public class LiveDialResponseMessage extends LiveMessage {
    public LiveDialResponseMessageContent m;

    @Override
    public LiveDialResponseMessageContent getLiveMessageContent() {
        return m;
    }

    /**
     * A new empty object is built on each call and is never stored in m, so a missing body keeps
     * reading as defaults.
     */
    private LiveDialResponseMessageContent c() {
        return m != null ? m : new LiveDialResponseMessageContent();
    }

    /**
     * A missing body reads as status 0, the same as a body whose status is 0.
     */
    public int getDialStatus() { return c().status; }

    public long getRoundId() { return c().roundId; }

    public long getDuration() { return c().duration; }

    public int getCallType() { return c().callType; }

    public long getAnchorId() { return c().anchorId; }

    public long getAnchorSource() { return c().anchorSource; }

    public String getAnchorName() { return c().anchorName; }

    public String getAnchorAvatar() { return c().anchorAvatar; }

    public int getAnchorVip() { return c().anchorVip; }

    /**
     * Reads the userId field; the user-side getters below read userSource, userName and userAvatar
     * in the same way.
     */
    public long getUserSourceId() { return c().userId; }

    public long getUserSource() { return c().userSource; }

    public String getUserSourceName() { return c().userName; }

    public String getUserSourceAvatar() { return c().userAvatar; }

    public int getUserVip() { return c().userVip; }

    public long getCouponCount() { return c().couponCount; }

    public long getGiftCount() { return c().giftCount; }

    public String getLivePushUrl() { return c().pushUrl; }

    public int getRetweetUserVideo() { return c().retweetUserVideo; }

    public int getAlertType() { return c().alertType; }

    public String getAlert() { return c().alert; }

    public int getHeartBeatStatus() { return c().heartBeatStatus; }

    public String getMicChannel() { return c().channel; }

    public int getMicAnchorId() { return c().micAnchorId; }

    public int getMicUserId() { return c().micUserId; }
}
