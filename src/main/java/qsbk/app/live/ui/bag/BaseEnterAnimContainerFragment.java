/*
 * Base for tabbed goods screens. Subclasses supply the fragments and the tab titles. initData puts
 * the fragments in a ViewPager and builds one tab view per title. Tab clicks move the pager, and
 * page changes mark the matching tab selected, so the two stay in step. The enter-animation view
 * lives as long as the fragment's view: showEnterAnim queues messages on it, and onDestroyView
 * releases its resources.
 */
package qsbk.app.live.ui.bag;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.widget.barrage.UserEnterAnimView;

/**
 * Tabs of goods lists over a pager, with room above them to preview an enter effect.
 */
public abstract class BaseEnterAnimContainerFragment extends BaseFragment {

    private ViewPager mViewPager;
    private ViewGroup mTabs;
    private UserEnterAnimView mEnterAnimView;

    /**
     * Index i of this array is the page opened by the tab titled by index i of getTabStrings.
     */
    protected abstract BaseFragment[] getTabFragments();

    protected abstract String[] getTabStrings();

    /**
     * The tab shown first.
     */
    protected int defaultShowPage() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_enter_anim_container;
    }

    @Override
    protected void initView() {
        mViewPager = findViewById(R.id.pager);
        mTabs = findViewById(R.id.tabs);
        mEnterAnimView = findViewById(R.id.user_enter_anim_view);
    }

    @Override
    protected void initData() {
        final BaseFragment[] fragments = getTabFragments();
        String[] titles = getTabStrings();
        // Keeps every page alive, so with four tabs all four lists keep their state when
        // switching.
        mViewPager.setOffscreenPageLimit(fragments.length);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The same instance is returned for a position each time. FragmentPagerAdapter
                // asks again only when that page's fragment isn't already attached.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        for (int i = 0; i < titles.length; i++) {
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_enter_anim_tab, mTabs, false);
            tab.setText(titles[i]);
            // A final copy of i, because the click lambda can't capture the changing loop
            // variable.
            final int position = i;
            tab.setOnClickListener(v -> mViewPager.setCurrentItem(position));
            mTabs.addView(tab);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The page is selected without a scroll animation. The default page 0 is already current,
        // so no page change is reported; selectTab is therefore called directly.
        mViewPager.setCurrentItem(defaultShowPage(), false);
        selectTab(mViewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            // Exactly one tab is marked selected: the one matching the page.
            mTabs.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Previews an enter effect over the tabs, after those already waiting.
     */
    public void showEnterAnim(LiveEnterMessage message) {
        mEnterAnimView.addEnterMessage(message);
    }

    @Override
    public void onDestroyView() {
        // The animation view's resources are freed before the base class tears down the view.
        mEnterAnimView.releaseResource();
        super.onDestroyView();
    }
}
