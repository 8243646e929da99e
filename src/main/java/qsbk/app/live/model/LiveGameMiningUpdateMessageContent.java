package qsbk.app.live.model;

/**
 * The cell dug: mine t, cell i, its gift g (id p), name n, count c, b 1 for a big prize, by u.
 */
public class LiveGameMiningUpdateMessageContent extends LiveGameMessage.LiveGameMessageContent {
    public String t;
    public int i;
    public long g;
    public long p;
    public String n;
    public int c;
    public int b;
}
