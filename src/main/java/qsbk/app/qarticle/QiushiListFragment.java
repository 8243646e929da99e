package qsbk.app.qarticle;

import qsbk.app.fragments.IArticleList;

/**
 * The article lists' host contract: a host that implements {@link QiushiCallback} hears when a list is shown and
 * when it has new articles.
 */
public class QiushiListFragment {

    public interface QiushiCallback {
        void onResume(IArticleList list);

        void onNewQiushi(IArticleList list);
    }
}
