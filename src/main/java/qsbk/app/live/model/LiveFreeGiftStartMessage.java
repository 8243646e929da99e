/*
 * Exposes a free-gift start content: the gift URL looked up in config by m.g, plus duration and
 * count, falling back to null or 0 when m is null.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import qsbk.app.core.utils.ConfigInfoUtil;

public class LiveFreeGiftStartMessage extends LiveMessage {
    public LiveFreeGiftStartMessageContent m;

    /**
     * Kept out of JSON as a property.
     */
    @JsonIgnore
    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    public String getGiftUrl() {
        return m != null ? ConfigInfoUtil.instance().getGiftUrlById(m.g) : null;
    }

    public long getDuration() {
        return m != null ? m.d : 0;
    }

    public long getCount() {
        return m != null ? m.c : 0;
    }
}
