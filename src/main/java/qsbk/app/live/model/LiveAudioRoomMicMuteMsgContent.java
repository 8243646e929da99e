/*
 * The body of an audio-room mic-mute message, with two int fields i and f.
 */
package qsbk.app.live.model;

public class LiveAudioRoomMicMuteMsgContent extends LiveMessageContent {
    public int i;
    public int f;
}
