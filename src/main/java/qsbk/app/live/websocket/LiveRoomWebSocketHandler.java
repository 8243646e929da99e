/*
 * Maps the message types of a live room to the classes they are parsed into, on top of the common
 * socket's mapping. Only getMessageClass is overridden, so connecting, sending and the main-thread
 * delivery stay in the parent. Types matched here take precedence; any other type falls through to
 * the parent's switch.
 */
package qsbk.app.live.websocket;

import qsbk.app.live.model.LiveActivityMessage;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGameDataMessage;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.model.LiveGameMiningUpdateMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveRobRedEnvelopesResultMessage;

/**
 * The socket of a live room: adds the room's own message kinds to the common ones.
 */
public class LiveRoomWebSocketHandler extends LiveWebSocketHandler {
    /**
     * Named types that both this switch and other code can refer to; the remaining cases use bare
     * numbers.
     */
    public static final int TYPE_ENTER = 2;
    public static final int TYPE_FACE_PICTURE = 70;
    public static final int TYPE_ROB_RED_ENVELOPES_RESULT = 81;

    /**
     * A type listed both here and in the parent resolves to the class chosen here, because the
     * parent is only consulted from the default branch.
     */
    @Override
    protected Class<? extends LiveMessage> getMessageClass(int type) {
        switch (type) {
            case LiveMessage.TYPE_CLOSE:
                return LiveMessage.SystemMessage.class;
            case 42:
                return LiveGameDataMessage.class;
            case 47:
                return LiveGameBetMessage.class;
            // All six of these types share one class, so their payloads are read with the same set
            // of fields.
            case 43:
            case 44:
            case 45:
            case 46:
            case 49:
            case 153:
                return LiveGameMessage.class;
            case 222:
                return LiveGameMiningUpdateMessage.class;
            case 61:
                return LiveActivityMessage.class;
            case TYPE_FACE_PICTURE:
                return LiveFacePictureMessage.class;
            case TYPE_ENTER:
                return LiveEnterMessage.class;
            case TYPE_ROB_RED_ENVELOPES_RESULT:
                return LiveRobRedEnvelopesResultMessage.class;
            default:
                return super.getMessageClass(type);
        }
    }
}
