/*
 * Plain data holder whose only logic tests vt against "s".
 */
package qsbk.app.core.model;

import android.text.TextUtils;

public class EnterAnim {
    public String e;
    public int hg;
    public String tp;
    public String vm;
    public String vn;
    public String vt;
    public String w;
    public int wd;

    /**
     * TextUtils.equals tolerates null, so a null vt yields false rather than throwing.
     */
    public boolean isSmallAnim() {
        return TextUtils.equals(vt, "s");
    }
}
