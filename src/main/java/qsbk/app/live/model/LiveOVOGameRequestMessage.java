/*
 * Builds the socket message that asks for a game. The sender is the signed-in user's id, and the
 * content field g carries the requested game type.
 */
package qsbk.app.live.model;

import qsbk.app.core.provider.UserInfoProviderHelper;

//message type:123
public class LiveOVOGameRequestMessage extends LiveMessageBase {
    public static int TRUE_WORDS = 1;
    public static int ONE_VS_ONE = 2;

    public LiveOVOGameRequestMessageContent m;

    public LiveOVOGameRequestMessage(int gameType) {
        super(UserInfoProviderHelper.getUserId(), 123);
        m = new LiveOVOGameRequestMessageContent();
        m.g = gameType;
    }

    public static class LiveOVOGameRequestMessageContent extends LiveMessageContent {
        public int g;
    }
}
