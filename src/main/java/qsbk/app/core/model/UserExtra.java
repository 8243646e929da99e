package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * A group of a user's profile items; n names the group (2: hobbies).
 */
public class UserExtra implements Serializable {
    public int n;
    public List<UserExtraItem> items;
}
