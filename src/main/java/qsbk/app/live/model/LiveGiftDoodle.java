package qsbk.app.live.model;

import java.util.List;

/**
 * A drawn gift: the gift ids at each point.
 */
public class LiveGiftDoodle {
    public List<Long> g;
}
