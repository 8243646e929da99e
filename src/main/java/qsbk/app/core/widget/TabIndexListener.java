package qsbk.app.core.widget;

/**
 * A tab that names itself, for request tags and stats.
 */
public interface TabIndexListener {
    String getTabIndex();
}
