package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A live room as the lists show it.
 */
public class CommonVideo implements Serializable {
    public User author;
    public long game_id;
    public int visitors_count;
}
