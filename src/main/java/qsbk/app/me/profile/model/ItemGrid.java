package qsbk.app.me.profile.model;

import java.util.List;

/**
 * Entries of the "me" tab shown together as a grid.
 */
public class ItemGrid {
    public final List<Item> items;

    public ItemGrid(List<Item> items) {
        this.items = items;
    }
}
