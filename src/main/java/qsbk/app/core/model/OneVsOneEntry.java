package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * The card that leads into one-to-one dating, placed at {@link #index} of the anchor list; its
 * covers take turns on the card.
 */
public class OneVsOneEntry implements Serializable {
    public String title;
    public String subTitle;
    public List<String> covers;
    public int index;
}
