package qsbk.app.live.ui.list;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.live.R;

/**
 * The live tab: the hot, new and audio lists under a row of tab titles. Only the list shown is
 * visible to the user, so only it loads and plays.
 */
public class LiveTabFragment extends BaseFragment {

    private static final int[] TAB_IDS = {R.id.live_tab_hot, R.id.live_tab_new, R.id.live_tab_audio};

    private ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.live_tab_fragment;
    }

    @Override
    protected void initView() {
        mViewPager = findViewById(R.id.live_pager);
        mViewPager.setOffscreenPageLimit(TAB_IDS.length);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 1) {
                    return new LiveNewListFragment();
                }
                return position == 2 ? new LiveAudioListFragment() : new LiveHotListFragment();
            }

            @Override
            public int getCount() {
                return TAB_IDS.length;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int position = i;
            findViewById(TAB_IDS[i]).setOnClickListener(v -> mViewPager.setCurrentItem(position));
        }
    }

    @Override
    protected void initData() {
        selectTab(mViewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setSelected(i == position);
        }
    }
}
