package qsbk.app.live.model;

/**
 * A message of the live socket: who sent it (i) and its type (t); each kind adds its content as m.
 */
public class LiveMessageBase {
    public long i;
    public int t;

    public LiveMessageBase() {
    }

    public LiveMessageBase(long fromId, int type) {
        i = fromId;
        t = type;
    }

    public int getMessageType() {
        return t;
    }

    public long getFromId() {
        return i;
    }
}
