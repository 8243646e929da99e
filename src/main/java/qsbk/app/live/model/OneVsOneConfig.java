/*
 * Holds an anchor's one-to-one call settings: display texts, income, the chosen price with its
 * allowed range, the on-hold and free-card switches, activities, and a permission requirement with
 * text and link. The nested type is Serializable as well, so the whole object can be serialized.
 */
package qsbk.app.live.model;

import java.io.Serializable;
import java.util.List;

/**
 * An anchor's one-to-one settings and texts (data1v1 of the config answer).
 */
public class OneVsOneConfig implements Serializable {
    public String cover;
    public String tips;
    public String price_intro;
    public String callOnHoldIntro;
    public String free_card_intro;
    public String date_tips;
    public double income;
    public int my_price;
    public boolean callOnHold;
    public boolean allow_free_card;
    public List<String> price_range;
    public List<qsbk.app.core.model.Activity> activities;
    public PermissionReq permission_req;

    public static class PermissionReq implements Serializable {
        public String txt;
        public String rdt_url;
    }
}
