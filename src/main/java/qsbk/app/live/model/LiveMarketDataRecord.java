package qsbk.app.live.model;

/**
 * A goods record of the older market list: the same goods, with its picture (c) and image
 * template (t) under the older keys.
 */
public class LiveMarketDataRecord extends LiveMarketListDetail {
    public String t;
    public String c;

    @Override
    public String getDisplayUrl() {
        return c;
    }
}
