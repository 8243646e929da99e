package qsbk.app.live.widget.game.mining;

/**
 * A dig: the free digs left, the cell dug and the balance after it.
 */
public class MiningDrawResult {
    public int s_free_cnt;
    public int g_free_cnt;
    public MiningConfig.MineItem draw_item;
    public long coin;
    public long package_coin;
}
