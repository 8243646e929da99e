package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A mine cell dug by someone in the room (222).
 */
public class LiveGameMiningUpdateMessage extends LiveGameMessage {

    @JsonProperty("m")
    public void setContent(LiveGameMiningUpdateMessageContent content) {
        m = content;
    }
}
