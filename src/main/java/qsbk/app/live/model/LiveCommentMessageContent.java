/*
 * Adds a string c and a long e to the common message content fields.
 */
package qsbk.app.live.model;

public class LiveCommentMessageContent extends LiveCommonMessageContent {
    public String c;
    public long e;
}
