/*
 * An article list fragment whose only changes to its base class are the URL it loads and a
 * hasNewArticle that reports false.
 */
package qsbk.app.qarticle.adolescent;

import androidx.fragment.app.Fragment;

import qsbk.app.activity.base.BaseArticleListViewFragment;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.fragments.IArticleList;

/**
 * The articles chosen for adolescent mode.
 */
public class AdolescentListFragment extends BaseArticleListViewFragment implements IArticleList {

    public static Fragment newInstance() {
        return new AdolescentListFragment();
    }

    @Override
    protected String getArticleUrl() {
        return UrlConstants.ADOLESCENT_ARTICLE_LIST;
    }

    @Override
    public boolean hasNewArticle() {
        // Returns false regardless, so this list never reports new articles.
        return false;
    }
}
