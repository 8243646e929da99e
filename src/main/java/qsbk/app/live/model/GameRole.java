package qsbk.app.live.model;

/**
 * A side of a betting game: its id, all that is bet on it (b) and this user's bet (mb).
 */
public class GameRole {
    public int id;
    public long b;
    public long mb;

    public long getMeBet() {
        return mb;
    }
}
