/*
 * Builds an audio-room message of type 212, sent as the current user, copying the invite value,
 * target user id and source into a new content object.
 */
package qsbk.app.live.model;

import qsbk.app.core.provider.UserInfoProviderHelper;

public class LiveAudioRoomInviteMicMsg extends LiveMessageBase {
    public LiveAudioRoomInviteMicMsgContent m;

    public LiveAudioRoomInviteMicMsg(long userId, long userSource, int invite) {
        super(UserInfoProviderHelper.getUserId(), 212);
        m = new LiveAudioRoomInviteMicMsgContent();

        m.invite = invite;
        m.user_id = userId;
        m.user_source = userSource;
    }

}
