/*
 * The mic-invite body of an audio-room message, with an invite value and a user given by id and
 * source.
 */
package qsbk.app.live.model;

public class LiveAudioRoomInviteMicMsgContent extends LiveMessageContent {
    public int invite;
    public long user_id;
    public long user_source;
}
