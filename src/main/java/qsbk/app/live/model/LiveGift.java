package qsbk.app.live.model;

/**
 * The gift of a gift message: its id in the config's gifts, and its name.
 */
public class LiveGift {
    public long i;
    public String n;
}
