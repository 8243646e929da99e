package qsbk.app.qarticle.adolescent;

import androidx.fragment.app.Fragment;

import qsbk.app.activity.base.BaseArticleListViewFragment;

public class AdolescentListFragment extends BaseArticleListViewFragment {

    public static Fragment newInstance() {
        return new AdolescentListFragment();
    }
}
