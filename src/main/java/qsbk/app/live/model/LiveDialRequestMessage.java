/*
 * Builds a message of type 121 sent under the current user's platform id; its content carries a
 * step code from the constants below, plus round, anchor, user and call-type values.
 */
package qsbk.app.live.model;

import qsbk.app.core.provider.UserInfoProviderHelper;

//message type:121
public class LiveDialRequestMessage extends LiveMessageBase {
    /**
     * These codes go into the content's type field, while the message type itself stays 121.
     */
    public static int DIAL = 1;
    public static int CLOSE = 2;
    public static int ACCEPT = 3; //主播接受连麦
    public static int RECONNECT = 4;//通知主播重连
    public static int ANCHOR_DIAL = 5;//通知主播连线
    public static int USER_ACCEPT = 6;//通知用户连线成功,更新ui
    public static int CHARGE_SUCCESS = 7;//通知主播付费用户id
    public static int HEART_BEAT = 999;

    public LiveDialRequestMessageContent m;

    /**
     * The empty constructor leaves m null until it is filled in.
     */
    public LiveDialRequestMessage() {}

    public LiveDialRequestMessage(int type, long roundId, long anchorId, long anchorSource, long userId, long userSource,
                                  int callType) {
        super(UserInfoProviderHelper.getUserPlatformId(), 121);
        m = new LiveDialRequestMessageContent();
        m.type = type;
        m.roundId = roundId;
        m.anchorId = anchorId;
        m.anchorSource = anchorSource;
        m.userId = userId;
        m.userSource = userSource;
        m.callType = callType;
    }
}
