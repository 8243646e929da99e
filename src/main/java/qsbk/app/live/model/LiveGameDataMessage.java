package qsbk.app.live.model;

import java.util.List;

/**
 * The bets of a game round (42).
 */
public class LiveGameDataMessage extends LiveGameMessage {
    public List<GameRole> getGameRoleBetData() {
        return m != null ? m.r : null;
    }
}
