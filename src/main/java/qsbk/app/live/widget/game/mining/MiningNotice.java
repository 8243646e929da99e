package qsbk.app.live.widget.game.mining;

import java.util.List;

/**
 * The latest digs of each mine, asked again every itv_ts seconds.
 */
public class MiningNotice {
    public int itv_ts;
    public List<String> g_records;
    public List<String> s_records;
}
