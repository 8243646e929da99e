package qsbk.app.live.widget.game.mining;

import java.util.List;

/**
 * The mines of a room: silver (s_) and gold (g_), shown by the bits of show_g (2 silver, 1 gold),
 * with free digs, prices and the user's balance.
 */
public class MiningConfig {
    public int show_g;
    public MineInfo s_mine_info;
    public MineInfo g_mine_info;
    public int s_free_cnt;
    public int g_free_cnt;
    public int s_cost;
    public int g_cost;
    public String s_cost_tips;
    public String g_cost_tips;
    public String s_free_toast;
    public String g_free_toast;
    public String big_url;
    public String my_url;
    public long coin;
    public long package_coin;

    public static class MineInfo {
        public String mine_tp;
        public long round_id;
        public List<MineItem> items;
    }

    /**
     * A cell: its index i; once dug, its gift g (id gi), name n, count c, big 1 for a big prize.
     */
    public static class MineItem {
        public int i;
        public long g;
        public long gi;
        public String n;
        public int c;
        public int big;
    }
}
