/*
 * The body of an audio-room mic message, which carries a single long field i.
 */
package qsbk.app.live.model;

public class LiveAudioRoomMicExpressMsgContent extends LiveMessageContent {
    public long i;
}
