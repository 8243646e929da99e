/*
 * Plain data holder with an int id and four string fields, and no behavior.
 */
package qsbk.app.live.model;

public class LiveBundleData {
    public int sid;
    public String name;
    public String m;
    public String img;
    public String dwn;
}
