package qsbk.app.live.model;

/**
 * The outcome of robbing a red envelope of the room: its id and the coins got (0 for a miss).
 */
public class LiveRobRedEnvelopesResultMessage extends LiveMessage {
    public Content m;

    public long getCoin() {
        return m != null ? m.c : 0;
    }

    public long getRedEnvelopesId() {
        return m != null ? m.id : 0;
    }

    public static class Content extends LiveCommonMessageContent {
        public long id;
        public long c;
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}
