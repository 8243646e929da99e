/*
 * Lists the newest lives from LIVE_NEW_LIST under the fixed tab index "newlist", reports every
 * live with a single origin, and logs a page-visit event each time the visible tab is checked for
 * a refresh.
 */
package qsbk.app.live.ui.list;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.service.StatServiceHelper;

public class LiveNewListFragment extends LiveListFragment {

    @Override
    public String getLiveRequestUrl() {
        return UrlConstants.LIVE_NEW_LIST;
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        if (this.isVisibleToUser()) {
            StatServiceHelper.onEvent("mobile_new_page_visit");
        }
    }

    @Override
    protected String getStatLiveOrigin(int position) {
        return "最新页";
    }

    @Override
    public String getTabIndex() {
        return "newlist";
    }
}
