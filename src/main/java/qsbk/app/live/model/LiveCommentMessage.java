/*
 * A comment message whose content holds text and an effect id; getChatEffect matches that id
 * against the configured effect list.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import qsbk.app.core.net.response.ChatEffectInfo;
import qsbk.app.core.utils.ConfigInfoUtil;

public class LiveCommentMessage extends LiveMessage {

    public LiveCommentMessageContent m;

    /**
     * The empty constructor leaves m null until it is filled in.
     */
    public LiveCommentMessage() {}

    public LiveCommentMessage(long fromId, int type, String msg, long effectId) {
        super(fromId, type);
        m = new LiveCommentMessageContent();
        m.c = msg;
        m.e = effectId;
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    /**
     * Kept out of JSON; returns the first configured effect whose id equals m.e, or null if the
     * list is null or nothing matches.
     */
    @JsonIgnore
    public ChatEffectInfo getChatEffect() {
        List<ChatEffectInfo> list = ConfigInfoUtil.instance().getChatEffectInfo();
        if (list != null) {
            for (ChatEffectInfo e : list) {
                if (e.id == m.e) {
                    return e;
                }
            }
        }
        return null;
    }
}
