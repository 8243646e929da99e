package qsbk.app.core.adapter.base.multi;

/**
 * An item that names the view type it is shown with.
 */
public interface MultiItemEntity {
    int getItemType();
}
