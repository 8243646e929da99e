/*
 * Gson maps the response's "feed" array into items, with one LiveMarketListDetail for each entry.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveMarketResponse {
    @SerializedName("feed")
    public List<LiveMarketListDetail> items;
}
