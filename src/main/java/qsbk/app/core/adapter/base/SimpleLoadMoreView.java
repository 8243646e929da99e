/*
 * Binds the LoadMoreView base to one layout resource and to the ids of its loading, failure and
 * end views, all taken from the core module's R class.
 */
package qsbk.app.core.adapter.base;

import qsbk.app.core.R;

public final class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.brvah_simple_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.brvah_slm_loading_view;
    }

    @Override
    protected int getFailViewId() {
        return R.id.brvah_slm_fail_view;
    }

    @Override
    protected int getEndViewId() {
        return R.id.brvah_slm_end_view;
    }

}
