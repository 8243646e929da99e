package qsbk.app.live.websocket;

import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.model.LiveMessage;

/**
 * The socket of a live room: adds the room's own message kinds to the common ones.
 */
public class LiveRoomWebSocketHandler extends LiveWebSocketHandler {
    public static final int TYPE_FACE_PICTURE = 70;

    @Override
    protected Class<? extends LiveMessage> getMessageClass(int type) {
        switch (type) {
            case LiveMessage.TYPE_CLOSE:
                return LiveMessage.SystemMessage.class;
            case TYPE_FACE_PICTURE:
                return LiveFacePictureMessage.class;
            default:
                return super.getMessageClass(type);
        }
    }
}
