package qsbk.app.core.widget;

/**
 * A tab's content that reacts to its tab being tapped again.
 */
public interface OnTabClickListener {
    void onTabClick();
}
