package qsbk.app.activity.base;

import qsbk.app.R;
import qsbk.app.core.ui.base.BaseFragment;

public abstract class BaseArticleListViewFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_adolescent_tab;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    public void checkIfNeedRefresh() {
    }
}
