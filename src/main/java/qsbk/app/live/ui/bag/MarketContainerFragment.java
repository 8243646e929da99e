/*
 * Tabbed container for four market lists: props, enter effects, avatar boxes and chat effects.
 * Each tab is a MarketListFragment built for its own URL, with titles given in the same order. The
 * starting tab travels in the "mall_tab" argument and is read in initData before the base class
 * runs.
 */
package qsbk.app.live.ui.bag;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.live.R;

public class MarketContainerFragment extends BaseEnterAnimContainerFragment {

    private int mSelectedTab = 0;

    /**
     * The tab index goes into the arguments bundle rather than a field, so it is still there when
     * the fragment is recreated.
     */
    public static MarketContainerFragment newInstance(int selectedTab) {
        Bundle bundle = new Bundle();
        MarketContainerFragment fragment = new MarketContainerFragment();
        bundle.putInt("mall_tab", selectedTab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BaseFragment[] getTabFragments() {
        List<BaseFragment> list = new ArrayList<>();
        // This order must match getTabStrings: the title at index i labels the fragment at index
        // i.
        list.add(MarketListFragment.newInstance(UrlConstants.LIVE_MARKET_PROPS, false));
        list.add(MarketListFragment.newInstance(UrlConstants.LIVE_MARKET_ENTER_EFFECT, false));
        list.add(MarketListFragment.newInstance(UrlConstants.LIVE_MARKET_AVATAR_BOX, false));
        list.add(MarketListFragment.newInstance(UrlConstants.LIVE_MARKET_CHAT_EFFECT, false));
        return list.toArray(new BaseFragment[0]);
    }

    @Override
    protected String[] getTabStrings() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.live_market_prop));
        list.add(getString(R.string.live_level_enter));
        list.add(getString(R.string.live_market_selfie_decor));
        list.add(getString(R.string.live_market_chat_box));
        return list.toArray(new String[0]);
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            mSelectedTab = getArguments().getInt("mall_tab");
        }
        // mSelectedTab is set before super.initData, so anything the base class reads during that
        // call, such as defaultShowPage, already sees the requested tab.
        super.initData();
    }

    @Override
    protected int defaultShowPage() {
        // Each call builds four new fragments just to count them. An index of 4 or more falls back
        // to the first tab.
        return mSelectedTab >= getTabFragments().length ? 0 : mSelectedTab;
    }
}
