package qsbk.app.live.model;

import java.util.List;

/**
 * The older market list's answer.
 */
public class LiveMarketDataRecordResponse {
    public List<LiveMarketDataRecord> items;
}
