/*
 * The emcee-mic body of an audio-room message, with a set value and a user given by id and source.
 */
package qsbk.app.live.model;

public class LiveAudioRoomEmceeMicMsgContent extends LiveMessageContent {
    public int set;
    public long user_id;
    public long user_source;
}
