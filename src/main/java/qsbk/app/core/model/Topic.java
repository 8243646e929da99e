package qsbk.app.core.model;

import java.io.Serializable;

/**
 * The topic a FeedItem belongs to.
 */
public class Topic implements Serializable {
    public long id;
}
