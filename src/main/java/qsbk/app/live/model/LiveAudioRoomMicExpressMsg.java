/*
 * Builds an audio-room message of type 208, sent as the current user, whose content holds only the
 * given expression id.
 */
package qsbk.app.live.model;

import qsbk.app.core.provider.UserInfoProviderHelper;

public class LiveAudioRoomMicExpressMsg extends LiveMessageBase {

    public LiveAudioRoomMicExpressMsgContent m;

    public LiveAudioRoomMicExpressMsg(long expId) {
        super(UserInfoProviderHelper.getUserId(), 208);
        m = new LiveAudioRoomMicExpressMsgContent();
        m.i = expId;
    }
}
