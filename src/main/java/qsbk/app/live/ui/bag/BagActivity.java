/*
 * Hosts the user's backpack in the shared market layout. initView sets the title, colours the
 * header and status bar with the market background, and adds a BagContainerFragment. Its four tabs
 * each show a MarketListFragment over one backpack endpoint. The fragments and titles are paired
 * by index, so their order must match.
 */
package qsbk.app.live.ui.bag;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.arouter.ARouterConstants;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.live.R;

/**
 * The backpack: the user's goods by kind, to use or stop.
 */
@Route(path = ARouterConstants.Path.Live.BAG)
public class BagActivity extends BaseActivity {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, BagActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_market;
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.my_bag));
        setUp();
        findViewById(R.id.header).setBackgroundColor(ContextCompat.getColor(this, R.color.market_background_color));
        // commitAllowingStateLoss lets the add go through even after the activity's state was
        // saved, instead of throwing.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, new BagContainerFragment()).commitAllowingStateLoss();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.market_background_color;
    }

    public static class BagContainerFragment extends BaseEnterAnimContainerFragment {
        @Override
        protected BaseFragment[] getTabFragments() {
            // Tab order is props, enter effects, avatar boxes and chat effects; getTabStrings
            // lists its titles in the same order.
            return new BaseFragment[]{
                    MarketListFragment.newInstance(UrlConstants.LIVE_BACKPACK_PROPS, true),
                    MarketListFragment.newInstance(UrlConstants.LIVE_BACKPACK_ENTER_EFFECT, true),
                    MarketListFragment.newInstance(UrlConstants.LIVE_BACKPACK_AVATAR_BOX, true),
                    MarketListFragment.newInstance(UrlConstants.LIVE_BACKPACK_CHAT_EFFECT, true)};
        }

        @Override
        protected String[] getTabStrings() {
            return new String[]{getString(R.string.live_market_prop), getString(R.string.live_level_enter),
                    getString(R.string.live_market_selfie_decor), getString(R.string.live_market_chat_box)};
        }
    }
}
