package qsbk.app.model.live;

import qsbk.app.core.model.User;

/**
 * A room as the main app shows it: the live module's room with its anchor.
 */
public class LiveRoom extends qsbk.app.live.model.LiveRoom {
    public User author;
}
