/*
 * A comment message built from text, an effect id and an optional user.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;

public class LiveCommentMsg extends LiveMessageBase {

    public LiveCommentMsgContent m;

    public LiveCommentMsg() {}

    public LiveCommentMsg(long fromId, int type, String msg, User user, long effectId) {
        super(fromId, type);
        m = new LiveCommentMsgContent();
        m.c = msg;
        m.e = effectId;
        // With a null user, a and o keep their default of 0.
        if (user != null) {
            m.a = user.getOriginId();
            m.o = user.getOrigin();
        }

    }
}
