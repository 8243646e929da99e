package qsbk.app.core.adapter.base;

/**
 * The footer shown while a next page loads: its layout and the ids of its loading, fail and end
 * parts.
 */
public abstract class LoadMoreView {

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getFailViewId();

    protected abstract int getEndViewId();
}
