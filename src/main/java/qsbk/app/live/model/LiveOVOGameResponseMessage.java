/*
 * Reads the socket's answer to a game request. It gives the game type from g and the one-to-one
 * switch from e, and falls back to 0 and false when the content m is absent.
 */
package qsbk.app.live.model;

//message type:124
public class LiveOVOGameResponseMessage extends LiveMessage {
    public LiveOVOGameResponseMessageContent m;

    @Override
    public LiveOVOGameResponseMessageContent getLiveMessageContent() {
        return m;
    }

    public int getGameType() {
        return m != null ? m.g : 0;
    }

    /** Whether the one-to-one game button may be used now. */
    public boolean isOneVsOneEnable() {
        // Only e equal to 1 enables the button; 0, 2 or any other value disables it.
        return m != null && m.e == 1;
    }

    public static class LiveOVOGameResponseMessageContent extends LiveCommonMessageContent {
        public int g;
        public int e;
    }
}
