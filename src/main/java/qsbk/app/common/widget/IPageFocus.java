package qsbk.app.common.widget;

/**
 * A page that is told when it becomes the one shown, or stops being it.
 */
public interface IPageFocus {
    void setSelected(boolean selected);
}
