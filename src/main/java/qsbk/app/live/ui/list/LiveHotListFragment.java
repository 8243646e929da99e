/*
 * Hot live list: uses the hot list URL and "livelist" tab, tags items with a fixed stat origin,
 * and logs a home-page visit on refresh.
 */
package qsbk.app.live.ui.list;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.service.StatServiceHelper;

/**
 * 功能描述：直播热门列表
 */

public class LiveHotListFragment extends LiveListFragment {
    @Override
    public String getLiveRequestUrl() {
        return UrlConstants.LIVE_HOT_LIST;
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        // The visit event is counted only when this tab is visible, after the parent's refresh
        // check has run.
        if (isVisibleToUser()) {
            StatServiceHelper.onEvent("mobile_home_page_visit");
        }
    }

    @Override
    public String getTabIndex() {
        return "livelist";
    }

    @Override
    protected String getStatLiveOrigin(int position) {
        return "直播列表";
    }
}
