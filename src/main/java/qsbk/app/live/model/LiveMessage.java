/*
 * The base class for socket messages, with the type code in t. Each subclass overrides
 * getLiveMessageContent to expose its own body; here it returns null. Because of that hook,
 * getUserName and getContent work on any message. The static factories build system, comment and
 * gift messages locally, so they can be shown next to the received ones.
 */
package qsbk.app.live.model;

import android.text.TextUtils;

import qsbk.app.core.model.User;

/**
 * A message received from the live socket (or made here to be shown beside them).
 */
public class LiveMessage extends LiveMessageBase {
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_GIFT = 6;
    public static final int TYPE_SYSTEM = 8;
    public static final int TYPE_CLOSE = 12;
    public static final int TYPE_BALANCE = 14;
    public static final int TYPE_ERROR = 99;

    public LiveMessage() {
    }

    public LiveMessage(long fromId, int type) {
        super(fromId, type);
    }

    public LiveCommonMessageContent getLiveMessageContent() {
        return null;
    }

    public boolean isSystemMessage() {
        return t == TYPE_SYSTEM;
    }

    public boolean isGiftMessage() {
        // Type 56 also counts as a gift, as LiveGiftMessage handles both types.
        return t == TYPE_GIFT || t == 56;
    }

    /**
     * Returns an empty string rather than null when the content, its user or the name is missing.
     */
    public String getUserName() {
        LiveCommonMessageContent content = getLiveMessageContent();
        return content != null && content.u != null && content.u.name != null ? content.u.name : "";
    }

    public CharSequence getContent() {
        LiveCommonMessageContent content = getLiveMessageContent();
        // Comment bodies keep their text in c; all other bodies use m.
        if (content instanceof LiveCommentMessageContent) {
            return ((LiveCommentMessageContent) content).c;
        }
        return content != null ? content.m : null;
    }

    public static LiveMessage createSystemMessage(long originId, String text) {
        // A SystemMessage is used so that getContent returns its text, or "" and never null.
        SystemMessage message = new SystemMessage();
        message.i = originId;
        message.t = TYPE_SYSTEM;
        message.m = new LiveCommonMessageContent();
        message.m.m = text;
        return message;
    }

    public static LiveMessageBase createCommentMessage(long fromId, String text, User user, long effectId) {
        return new LiveCommentMsg(fromId, TYPE_COMMENT, text, user, effectId);
    }

    /**
     * A gift for the anchor; fromPackage 1 pays it from the package coins, 0 from the diamonds.
     */
    public static LiveMessageBase createGiftMessage(long fromId, long giftId, long anchorOrigin, long anchorOriginId, long fromPackage) {
        LiveGiftMessage message = new LiveGiftMessage();
        message.i = fromId;
        message.t = TYPE_GIFT;
        message.m = new LiveGiftMessageContent();
        message.m.g = new LiveGift();
        message.m.g.i = giftId;
        // A locally built gift always has a count of 1. The sender id goes in s, the anchor's
        // origin id in r and the anchor's origin in t.
        message.m.c = 1;
        message.m.s = fromId;
        message.m.r = anchorOriginId;
        message.m.t = anchorOrigin;
        // Narrowed to int, which is exact for the 1 and 0 flags described above.
        message.m.a = (int) fromPackage;
        return message;
    }

    /**
     * A system notice whose body is held in its own m and returned by the content hook.
     */
    public static class SystemMessage extends LiveMessage {
        public LiveCommonMessageContent m;

        @Override
        public LiveCommonMessageContent getLiveMessageContent() {
            return m;
        }

        @Override
        public CharSequence getContent() {
            return m != null && !TextUtils.isEmpty(m.m) ? m.m : "";
        }
    }
}
