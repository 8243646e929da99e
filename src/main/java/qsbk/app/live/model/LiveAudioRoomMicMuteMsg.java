/*
 * Builds an audio-room message of type 206, sent as the current user, carrying a position index
 * and a mute flag.
 */
package qsbk.app.live.model;

import qsbk.app.core.provider.UserInfoProviderHelper;

public class LiveAudioRoomMicMuteMsg extends LiveMessageBase {
    public LiveAudioRoomMicMuteMsgContent m;

    public LiveAudioRoomMicMuteMsg(int index, boolean isMute) {
        super(UserInfoProviderHelper.getUserId(), 206);
        m = new LiveAudioRoomMicMuteMsgContent();

        m.i = index;
        // Mute is sent as 1 and unmute as 0.
        m.f = isMute ? 1 : 0;
    }

}
