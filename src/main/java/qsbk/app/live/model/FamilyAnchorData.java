package qsbk.app.live.model;

import java.io.Serializable;

import qsbk.app.core.model.User;

/**
 * An anchor the family supports: u the anchor, a the support text, filled into the template of the
 * response's "t" object that t names.
 */
public class FamilyAnchorData implements Serializable {
    public User u;
    public String t;
    public String a;
}
