/*
 * Exposes a free-gift content's count and duration, each returning 0 when m is null.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import qsbk.app.core.utils.ConfigInfoUtil;

public class LiveFreeGiftAvailableMessage extends LiveMessage {
    public LiveFreeGiftAvailableMessageContent m;

    public String getGiftUrl() {
        // Looks up the gift URL in config by m.g, and gives null when m is null.
        return m != null ? ConfigInfoUtil.instance().getGiftUrlById(m.g) : null;
    }

    public long getGiftCount() {
        return m != null ? m.c : 0;
    }

    public long getDuration() {
        return m != null ? m.d : 0;
    }

    @JsonIgnore
    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

}
