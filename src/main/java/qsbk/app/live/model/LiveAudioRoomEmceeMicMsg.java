/*
 * Builds an audio-room message of type 205, sent as the current user, naming a target user id and
 * source.
 */
package qsbk.app.live.model;

import qsbk.app.core.provider.UserInfoProviderHelper;

public class LiveAudioRoomEmceeMicMsg extends LiveMessage {
    public LiveAudioRoomEmceeMicMsgContent m;

    public LiveAudioRoomEmceeMicMsg(boolean isOn, long userId, long userSource) {
        super(UserInfoProviderHelper.getUserId(), 205);
        m = new LiveAudioRoomEmceeMicMsgContent();

        // The boolean is sent as 1 for on and 0 for off.
        m.set = isOn ? 1 : 0;
        m.user_id = userId;
        m.user_source = userSource;
    }

}
