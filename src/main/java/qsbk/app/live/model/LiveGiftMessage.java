/*
 * Gift messages of types 6 and 56. Every getter falls back to 0 when the body or gift is missing.
 * getContent uses the body's text when it has some; otherwise it builds "送出 " followed by the
 * gift's name.
 */
package qsbk.app.live.model;

import android.text.TextUtils;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.ConfigInfoUtil;

//message type:6, 56
public class LiveGiftMessage extends LiveMessage {
    public LiveGiftMessageContent m;

    @Override
    public LiveGiftMessageContent getLiveMessageContent() {
        return m;
    }

    public long getGiftId() {
        return m != null && m.g != null ? m.g.i : 0;
    }

    public long getRoundId() {
        return m != null ? m.t : 0;
    }

    public int getLuckyReward() {
        return m != null ? m.a : 0;
    }

    public int getGiftCount() {
        return m != null ? m.c : 0;
    }

    @Override
    public CharSequence getContent() {
        // Text sent with the message takes priority over the built line.
        if (m != null && !TextUtils.isEmpty(m.m)) {
            return m.m;
        }
        // Looked up by gift id, which is 0 when the message has no gift.
        GiftData gift = ConfigInfoUtil.instance().getGiftDataById(getGiftId());
        // The name comes from the config first, then from the gift's own n, and is otherwise
        // empty. For example, a gift missing from the config with n "Rose" gives "送出 Rose".
        String name = gift != null ? gift.gn : m != null && m.g != null ? m.g.n : "";
        return "送出 " + name;
    }
}
