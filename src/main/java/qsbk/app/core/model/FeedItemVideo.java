package qsbk.app.core.model;

import java.io.Serializable;

/**
 * One video of a FeedItem: its cover and its file.
 */
public class FeedItemVideo implements Serializable {
    public String thumbnail;
    public String source;
}
