/*
 * Plain public fields that are read only through LiveDialResponseMessage's getters. Any field the
 * body leaves unset keeps Java's default value of 0 or null.
 */
package qsbk.app.live.model;

/**
 * The state of a one-to-one round as the socket reports it (message type 122).
 */
public class LiveDialResponseMessageContent extends LiveCommonMessageContent {
    public int status;
    public long roundId;
    public long duration;
    public int callType;
    public long anchorId;
    public long anchorSource;
    public String anchorName;
    public String anchorAvatar;
    public int anchorVip;
    /**
     * The other side of the round from the anchor, given by id and source, like the anchor's
     * fields above.
     */
    public long userId;
    public long userSource;
    public String userName;
    public String userAvatar;
    public int userVip;
    public long couponCount;
    public long giftCount;
    public String pushUrl;
    public int retweetUserVideo;
    public int alertType;
    public String alert;
    public int heartBeatStatus;
    public String channel;
    public int micAnchorId;
    public int micUserId;
}
