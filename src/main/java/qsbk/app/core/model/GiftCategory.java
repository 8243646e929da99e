package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * A tab of the gift box: the ids of its gifts in order.
 */
public class GiftCategory implements Serializable {
    public List<Long> order;
}
