package qsbk.app.live.model;

/**
 * A message of a room's game (types 42 to 49, 153, 222): the game (gid) and its round (rid).
 */
public class LiveGameMessage extends LiveMessage {
    public LiveGameMessageContent m;

    @Override
    public LiveGameMessageContent getLiveMessageContent() {
        return m;
    }

    public long getGameId() {
        return m != null ? m.gid : 0;
    }

    public long getGameRoundId() {
        return m != null ? m.rid : 0;
    }

    public static class LiveGameMessageContent extends LiveCommonMessageContent {
        public long gid;
        public long rid;
        /** A round's bets by role (42). */
        public java.util.List<GameRole> r;
        /** What this user won in the round (47). */
        public long w;
    }
}
