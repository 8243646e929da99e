/*
 * Base content shared by message types; Jackson reads and writes showLevel under the JSON key
 * "sl".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LiveCommonMessageContent {

    @JsonProperty("sl")
    public int showLevel;
    public List<String> z;
    public LiveUser u;
    public String m;
}
