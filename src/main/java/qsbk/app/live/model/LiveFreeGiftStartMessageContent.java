/*
 * Four long fields on top of the common content; c, d and g are read by LiveFreeGiftStartMessage.
 */
package qsbk.app.live.model;

public class LiveFreeGiftStartMessageContent extends LiveCommonMessageContent {
    public long c;
    public long d;

    public long g;

    public long s;
}
