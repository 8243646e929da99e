package qsbk.app.live.model;

/**
 * The sender of a live message as the socket names it.
 */
public class LiveUser {
    public long i;
    public long s;
    public String name;
    public String avatar;
    public String template;
    public int level;
    public long ld2;
    public String b;
}
