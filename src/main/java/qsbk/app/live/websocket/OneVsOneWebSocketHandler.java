package qsbk.app.live.websocket;

import qsbk.app.core.model.User;

/**
 * The socket of a one-to-one call, with both parties and the round. An anchor's socket is kept
 * when its call screen closes, so that calls still reach the anchor while online.
 */
public class OneVsOneWebSocketHandler extends LiveWebSocketHandler {
    private static OneVsOneWebSocketHandler sAnchorHandler;

    /** The two parties; the round's dial responses fill them in. */
    public User mUser = new User();
    public User mAnchor = new User();
    private long mRoundId;
    private long mDuration;

    public static OneVsOneWebSocketHandler create(boolean isAnchor) {
        if (!isAnchor) {
            return new OneVsOneWebSocketHandler();
        }
        if (sAnchorHandler == null) {
            sAnchorHandler = new OneVsOneWebSocketHandler();
        }
        return sAnchorHandler;
    }

    public long getRoundId() {
        return mRoundId;
    }

    public void setRoundId(long roundId) {
        mRoundId = roundId;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }
}
