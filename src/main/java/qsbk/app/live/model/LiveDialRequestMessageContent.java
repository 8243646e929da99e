/*
 * The body of a one-to-one call request. It gives the round, the anchor and the user by id and
 * source, plus the type and the call type.
 */
package qsbk.app.live.model;

public class LiveDialRequestMessageContent extends LiveMessageContent {
    public int type;
    public long roundId;
    public long anchorId;
    public long anchorSource;
    public long userId;
    public long userSource;
    public int callType;
}
