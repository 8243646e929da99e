package qsbk.app.live.model;

/**
 * A user entering a room, shown with their enter effect; p is the effect's kind.
 */
public class LiveEnterMessage extends LiveMessage {
    public int p;
    public LiveCommonMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}
