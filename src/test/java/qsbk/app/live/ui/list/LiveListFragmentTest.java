/*
 * Robolectric tests of the live list tabs in MainActivity against the Backend replacement: the
 * hot, new and audio tabs are picked by pager position and checked for paging by scroll,
 * pull-to-refresh while a page loads, dropping of the user's own room and of repeated authors, the
 * error view, screens opened by taps, cell autoplay and the followed-anchor badge. start boots the
 * backend and a fresh MainActivity and returns the tab's RefreshRecyclerView once its first load
 * has ended in data or the empty view. scrollToEnd drives paging through that list and opened
 * reads the screens the activity started. Tests that edit the backend's "lives" array or its users
 * undo the change in a finally block.
 */
package qsbk.app.live.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import qsbk.app.QsbkApp;
import qsbk.app.activity.MainActivity;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.extensions.CommonExtKt;
import qsbk.app.live.R;
import qsbk.app.live.ui.NetworkUnavailableTipActivity;
import qsbk.app.live.widget.player.AutoPlayVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveListFragmentTest {

    private Backend backend;
    /**
     * Set by start; opened reads started intents from it, so start must run before opened.
     */
    private MainActivity activity;

    /** The screens the tab has started, sorted, once there are n: a room with its anchor@from, a user page, a web page. */
    private List<String> opened(int n) throws Exception {
        // Kept outside the wait so entries found in earlier polls still count toward n.
        List<String> opened = new ArrayList<>();
        Backend.waitFor(() -> {
            // Drains every intent queued so far on each poll, not just one.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                Object data = i.getSerializableExtra("data");
                // The greedy regex keeps only the simple class name. A room gives
                // "LivePullActivity 5001@livelist", a user gives origin id then id, and anything
                // else gives its web url.
                opened.add(i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + (data instanceof CommonVideo
                        ? ((CommonVideo) data).author.origin_id + "@" + i.getStringExtra("from")
                        : data instanceof User ? ((User) data).origin_id + " " + ((User) data).id : i.getStringExtra(WebActivity.KEY_URL)));
            }
            return opened.size() >= n;
        });
        // Sorting makes the result independent of the order the taps' screens were started in.
        Collections.sort(opened);
        return opened;
    }

    private RefreshRecyclerView<CommonVideo> start(Class<? extends LiveListFragment> type) throws Exception {
        backend = Backend.startForApp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_LIVE);
        ViewPager pager = tab.getView().findViewById(R.id.live_pager);
        // Pager page 0 is hot, 1 is new, and any other tab type goes to page 2.
        pager.setCurrentItem(type == LiveHotListFragment.class ? 0 : type == LiveNewListFragment.class ? 1 : 2);
        // The tab's child fragments are searched for the one of the asked type, whose list sits
        // under R.id.refresher.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                RefreshRecyclerView<CommonVideo> list = f.getView().findViewById(R.id.refresher);
                // Either outcome ends the wait, so a failed first load returns the list with its
                // empty view shown.
                Backend.waitFor(() -> !list.getData().isEmpty() || list.getEmptyView().getVisibility() == View.VISIBLE);
                return list;
            }
        }
        // Reached only when the tab holds no fragment of the asked type.
        throw new AssertionError(type);
    }

    /** Scrolls to the end and waits for the answer to that page (the list then asks for nextPage). */
    private void scrollToEnd(RefreshRecyclerView<CommonVideo> list, int nextPage) throws Exception {
        // A small scroll up first so the long scroll down always moves the list, even when it
        // already sits at its end.
        list.getRecyclerView().scrollBy(0, -10);
        list.getRecyclerView().scrollBy(0, 100000);
        // getPage is the next page to ask for; it changes once the previous page's answer is read.
        Backend.waitFor(() -> list.getPage() == nextPage);
    }

    @Test
    public void hotTabPagesToAnEmptyPage() throws Exception {
        RefreshRecyclerView<CommonVideo> list = start(LiveHotListFragment.class);
        assertEquals(10, list.getData().size());
        // One header, the banner carousel, sits before the rooms at adapter position 0.
        assertEquals(1, ((LiveListAdapter) list.getAdapter()).getHeaderLayoutCount());
        assertEquals("10", backend.last(UrlConstants.LIVE_HOT_LIST).param("count"));
        // Page 2 adds 2 rooms (10 to 12) and the list then aims at page 3.
        scrollToEnd(list, 3);
        assertEquals(12, list.getData().size());
        // Page 3 comes back empty: the page counter moves to 4 but the data stays at 12.
        scrollToEnd(list, 4);
        assertEquals("3", backend.last(UrlConstants.LIVE_HOT_LIST).param("page"));
        assertEquals(12, list.getData().size());
        // The Call object is kept so the identity check below shows no further request was
        // recorded.
        Backend.Call last = backend.last(UrlConstants.LIVE_HOT_LIST);
        scrollToEnd(list, 4);
        assertTrue("no request after the empty page", last == backend.last(UrlConstants.LIVE_HOT_LIST));
    }

    @Test
    public void aPullFromTheTopWhilePageTwoLoadsListsPageOneAlone() throws Exception {
        RefreshRecyclerView<CommonVideo> list = start(LiveHotListFragment.class);
        // page 2 is asked for and, before its answer is read, the list is pulled down from its top
        list.getRecyclerView().scrollBy(0, -10);
        list.getRecyclerView().scrollBy(0, 100000);
        // Back to the top at once, so the pull starts while page 2 is still unanswered.
        list.getRecyclerView().scrollBy(0, -100000);
        long now = SystemClock.uptimeMillis();
        // A downward drag from y 300 to 800 on the refresh layout, read as pull-to-refresh.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) e[0], 300, e[1], 0));
        }
        Backend.waitFor(() -> "1".equals(backend.last(UrlConstants.LIVE_HOT_LIST).param("page")) && !list.isRefreshing());
        // Real time passes and the main looper runs, so a late page-2 answer would already be
        // appended before the count is read.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(10, list.getData().size());
        // After the refresh of page one the list aims at page 2 again.
        assertEquals(2, list.getPage());
    }

    @Test
    public void ownRoomAndRepeatedAuthorsAreDropped() throws Exception {
        // The backend's state is edited before start builds the screen, so the first request
        // already sees the extra room.
        JSONArray lives = Backend.startForApp().state.getJSONArray("lives");
        // A copy of the first room made through its JSON text, so the seed room itself is
        // unchanged; it keeps the same author under a new room id and a visitors_count of 1.
        JSONObject again = new JSONObject(lives.getJSONObject(0).toString()).put("room_id", 9000).put("visitors_count", 1);
        lives.put(again);
        try {
            User me = new User();
            // The signed-in user is origin 1 with origin id 5001, which the list compares with the
            // rooms' authors.
            me.origin = 1;
            me.origin_id = 5001;
            AppUtils.getInstance().getUserInfoProvider().setUser(me);
            RefreshRecyclerView<CommonVideo> list = start(LiveHotListFragment.class);
            // With the filtering, page one yields 9 rooms and page two brings the total to 11.
            assertEquals(9, list.getData().size());
            scrollToEnd(list, 3);
            assertEquals(11, list.getData().size());
            List<Long> authors = new ArrayList<>();
            for (CommonVideo video : list.getData()) {
                // Across both pages each author's origin id may appear only once.
                assertFalse(authors.contains(video.author.origin_id));
                authors.add(video.author.origin_id);
            }
            assertFalse(authors.contains(2001L));
        } finally {
            // Clears the user and drops the appended copy, the last entry of "lives".
            AppUtils.getInstance().getUserInfoProvider().setUser(null);
            lives.remove(lives.length() - 1);
        }
    }

    @Test
    public void aRoomWithoutAnAuthorOnOnePageLetsTheNextPageLoad() throws Exception {
        JSONArray lives = Backend.startForApp().state.getJSONArray("lives");
        // A copy with a high visitors_count and no author key; the assertion below shows it comes
        // first.
        JSONObject nobody = new JSONObject(lives.getJSONObject(0).toString()).put("room_id", 9001).put("visitors_count", 100000);
        nobody.remove("author");
        lives.put(nobody);
        try {
            RefreshRecyclerView<CommonVideo> list = start(LiveHotListFragment.class);
            assertNull(list.getData().get(0).author);
            // The authorless room does not stop paging: page 2 still arrives and the list reaches
            // 13.
            scrollToEnd(list, 3);
            assertEquals(13, list.getData().size());
        } finally {
            lives.remove(lives.length() - 1);
        }
    }

    @Test
    public void failedLoadShowsTheErrorWhoseSolutionOpensTheNetworkTips() throws Exception {
        // Without "lives" the backend cannot answer the list request, so the tab's first load
        // fails; the removed value is kept for the finally.
        Object lives = Backend.startForApp().state.remove("lives");
        try {
            RefreshRecyclerView<CommonVideo> list = start(LiveNewListFragment.class);
            assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
            assertEquals(View.GONE, list.getRecyclerView().getVisibility());
            // The error view's solution button opens the network tips screen.
            list.getEmptyView().findViewById(qsbk.app.core.R.id.empty_solution).performClick();
            assertEquals(NetworkUnavailableTipActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            Backend.startForApp().state.put("lives", lives);
        }
    }

    @Test
    public void bannerAndCellTapsOpenThePageTheyName() throws Exception {
        RefreshRecyclerView<CommonVideo> list = start(LiveHotListFragment.class);
        RecyclerView recycler = list.getRecyclerView();
        // Adapter position 2 is a room cell, since position 0 holds the banner header.
        recycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The carousel lives in the header, the recycler's first child.
        PagerAdapter banners = ((ViewPager) recycler.getChildAt(0).findViewById(R.id.carousel_view_pager)).getAdapter();
        for (int banner = 0; banner < 3; banner++) {
            ((View) banners.instantiateItem(new FrameLayout(activity), banner)).performClick();
        }
        // One cell tap and three banner taps give four screens; the two rooms differ only in their
        // "from" extra.
        assertEquals(List.of("LivePullActivity 5001@livelist", "LivePullActivity 5001@null", "UserDetailActivity 5003 503",
                "WebActivity " + backend.url() + "/web/banner.html"), opened(4));
    }

    @Test
    public void shownCellPlaysWhenTheListSettlesAndStopsWithTheTab() throws Exception {
        RefreshRecyclerView<CommonVideo> list = start(LiveHotListFragment.class);
        // 600 ms of main-looper time lets the list settle so autoplay can pick a cell.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AutoPlayVideoView playing = null;
        // Starts at child 1 to skip the banner header.
        for (int i = 1; i < list.getRecyclerView().getChildCount(); i++) {
            AutoPlayVideoView cell = list.getRecyclerView().getChildAt(i).findViewById(R.id.iv_image);
            if (cell.isVideoPlaying()) {
                // A second playing cell fails here.
                assertNull("one cell plays", playing);
                playing = cell;
            }
        }
        assertTrue(playing != null);
        ((ViewPager) activity.findViewById(R.id.live_pager)).setCurrentItem(2);
        assertFalse(playing.isVideoPlaying());
    }

    @Test
    public void audioRoomsCarryNoVideo() throws Exception {
        RefreshRecyclerView<CommonVideo> list = start(LiveAudioListFragment.class);
        assertEquals(4, list.getData().size());
        // Child 1 is the first room after the header; audio rooms set no video path.
        AutoPlayVideoView cell = list.getRecyclerView().getChildAt(1).findViewById(R.id.iv_image);
        assertFalse(cell.hasSetVideoPath());
    }

    @Test
    public void followedLiveAnchorShowsABadgeThatOpensTheRoomAndHidesAfterItsDuration() throws Exception {
        Backend backend = Backend.startForApp();
        if (!backend.state.has("users")) backend.state.put("users", new JSONObject());
        // A token whose user follows anchor 5002; the badge is shown for a followed anchor who is
        // live.
        backend.state.getJSONObject("users").put("fan-token", new JSONObject().put("follows", new JSONArray().put(5002)));
        // The token is set only in preferences, with no local User object.
        qsbk.app.core.utils.PreferenceUtils.instance().putString("login_token", "fan-token");
        try {
            start(LiveHotListFragment.class);
            View badge = activity.findViewById(R.id.living_anchor);
            Backend.waitFor(() -> badge.getVisibility() == View.VISIBLE);
            badge.performClick();
            // The badge's click opens the room with "living_anchor" as its source.
            assertEquals(List.of("LivePullActivity 5002@living_anchor"), opened(1));
            // hidden after the index config's tabShowLiveDuration (30 s until the config is loaded)
            long shown = CommonExtKt.extGetLivingAnchorShowDuration(QsbkApp.indexConfig());
            // Idle to 5 s before the badge's time runs out: it must still show; 6 s more passes
            // its end.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(shown - 5000));
            assertEquals(View.VISIBLE, badge.getVisibility());
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(View.GONE, badge.getVisibility());
        } finally {
            // Resets the token and drops the fan entry so later tests start signed out.
            qsbk.app.core.utils.PreferenceUtils.instance().putString("login_token", null);
            backend.state.getJSONObject("users").remove("fan-token");
        }
    }
}
