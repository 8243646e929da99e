package qsbk.app.live.model;

/**
 * The end of a game round with what this user won (47).
 */
public class LiveGameBetMessage extends LiveGameMessage {
    public long getWinNum() {
        return m != null ? m.w : 0;
    }
}
