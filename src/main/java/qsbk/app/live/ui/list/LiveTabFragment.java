/*
 * Builds the live tab as a pager of three list fragments with a matching row of tab titles. The
 * selected title is kept in step with the page whether the user swipes or taps a title. Once set
 * up, it also asks for the followed anchors who are live; if the first one has an author, it is
 * shown as a badge that opens that room.
 */
package qsbk.app.live.ui.list;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.LivingAnchorView;
import qsbk.app.live.R;
import qsbk.app.model.live.LiveRoom;

/**
 * The live tab: the hot, new and audio lists under a row of tab titles. Only the list shown is
 * visible to the user, so only it loads and plays.
 */
public class LiveTabFragment extends BaseFragment {

    /**
     * The order sets the page order: index 0 is hot, 1 is new and 2 is audio, matching getItem.
     * The array's length is the page count.
     */
    private static final int[] TAB_IDS = {R.id.live_tab_hot, R.id.live_tab_new, R.id.live_tab_audio};

    private ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.live_tab_fragment;
    }

    @Override
    protected void initView() {
        mViewPager = findViewById(R.id.live_pager);
        // A limit equal to the tab count keeps all three page fragments alive once created,
        // instead of destroying the ones off screen.
        mViewPager.setOffscreenPageLimit(TAB_IDS.length);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 1 gives the new list and 2 the audio list; any other position, 0
                // included, falls back to the hot list.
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
            // Tapping a title only moves the pager. The title itself is highlighted by
            // onPageSelected, so swipes and taps share one update.
            findViewById(TAB_IDS[i]).setOnClickListener(v -> mViewPager.setCurrentItem(position));
        }
    }

    @Override
    protected void initData() {
        // onPageSelected does not fire for the first page shown, so the starting title is
        // highlighted here by hand.
        selectTab(mViewPager.getCurrentItem());
        loadLivingAnchor();
    }

    /**
     * Shows a followed anchor who is live as a badge that opens the room.
     */
    private void loadLivingAnchor() {
        NetRequest.getInstance().get(UrlConstants.ONLINE_ANCHOR_LIST, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                List<CommonVideo> lives = response.getListResponse("feeds", new TypeToken<List<CommonVideo>>() {
                });
                // The view is looked up when the reply arrives; a null lookup ends the handler
                // quietly.
                LivingAnchorView badge = findViewById(R.id.living_anchor);
                // Only the first feed is used, and it needs an author. An empty or missing list
                // leaves the badge untouched.
                if (badge == null || lives == null || lives.isEmpty() || lives.get(0).author == null) {
                    return;
                }
                CommonVideo live = lives.get(0);
                // A LiveRoom is built from the feed's room id and author alone to feed the badge,
                // while the click uses the original CommonVideo.
                LiveRoom room = new LiveRoom();
                room.roomID = live.room_id;
                room.author = live.author;
                badge.setLiveRooms(room, () -> {
                });
                badge.setOnClickListener(v -> AppUtils.getInstance().getUserInfoProvider()
                        .toLive(getActivity(), live, v, "living_anchor", 0, 0, null));
            }
        }, "living_anchor", true);
    }

    private void selectTab(int position) {
        // Only the title at position is marked selected and all others are cleared; a position
        // outside 0..2 clears all three.
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setSelected(i == position);
        }
    }
}
