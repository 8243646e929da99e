/*
 * The body of an audio-room mic message, with the raw fields i, u and s.
 */
package qsbk.app.live.model;

public class LiveAudioRoomMicMsgContent extends LiveMessageContent {
    public int i;
    public long u;
    public long s;
}
