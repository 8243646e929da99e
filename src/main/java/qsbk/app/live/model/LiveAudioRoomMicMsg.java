/*
 * Builds an audio-room message whose type the caller chooses, carrying a code plus a target user
 * id and source.
 */
package qsbk.app.live.model;

import qsbk.app.core.provider.UserInfoProviderHelper;

public class LiveAudioRoomMicMsg extends LiveMessageBase {
    public LiveAudioRoomMicMsgContent m;

    public LiveAudioRoomMicMsg(int type, int code) {
        // The two-argument form fills user id and source with 0.
        this(type, code, 0, 0);
    }

    public LiveAudioRoomMicMsg(int type, int code, long userId, long userSource) {
        super(UserInfoProviderHelper.getUserId(), type);
        m = new LiveAudioRoomMicMsgContent();

        m.i = code;
        m.u = userId;
        m.s = userSource;
    }

}
