/*
 * Plain public-field holder with no behavior; every value is read and written directly.
 */
package qsbk.app.core.model;

public class BarrageData {
    public String b;
    public String c;
    public String e;
    public String h;
    public String ic;
    public String n;
    public long p;
    public int s;
    public String t;
    public String type;
}
