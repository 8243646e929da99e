package qsbk.app.core.model;

import java.io.Serializable;

/**
 * One profile item: its value and the colour it is shown in ("#RRGGBB").
 */
public class UserExtraItem implements Serializable {
    public String v;
    public String c;
}
