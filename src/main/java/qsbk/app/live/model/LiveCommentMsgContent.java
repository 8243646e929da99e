/*
 * Content for LiveCommentMsg: text c, effect id e, and a and o, which take the user's origin id
 * and origin.
 */
package qsbk.app.live.model;

public class LiveCommentMsgContent extends LiveMessageContent {
    public String c;
    public long e;
    public long a;
    public long o;
}
