package qsbk.app.core.model;

import java.io.Serializable;

/**
 * The user's state in one noble rank: whether it is active and when it expires.
 */
public class NobleStatus implements Serializable {
    public boolean active;
    public long expired_at;
}
