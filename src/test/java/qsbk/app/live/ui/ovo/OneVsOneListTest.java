/*
 * Drives the one-to-one anchor list screen through Robolectric against the local Backend stub.
 * Each test starts as a guest, may log in, then opens the screen through
 * PeerToPeerLiveActivity.launch and waits until the list either holds items or shows its empty
 * view. The tests check paging and the skipping of a repeated anchor, the cover-rotation listener
 * on the entry row, the guest and failure states, and the permission dialog that comes before a
 * call. Tests that edit the stub's mutable state JSON undo the edit in a finally block, so the
 * seed data survives a failed assertion.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OneVsOneRecyclerAdapter;
import qsbk.app.live.adapter.OneVsOneRecyclerAdapter.OvoItemEntity;
import qsbk.app.live.p2p.PeerToPeerLiveActivity;
import qsbk.app.live.widget.live.LivePermissionDialog;

/**
 * The anchor list screen, as PeerToPeerLiveActivity.launch opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OneVsOneListTest {
    /**
     * Stub server for the current test; tests read its last request for a URL and edit its state
     * to steer responses.
     */
    private Backend backend;
    /**
     * Set by open() and used afterwards for resources and for the shadow that records started
     * screens.
     */
    private Activity activity;

    @Before
    public void start() throws Exception {
        // The user and the stored token are cleared before every test, so a test is a guest unless
        // it calls login.
        backend = Backend.startForApp();
        AppUtils.getInstance().getUserInfoProvider().setUser(null);
        PreferenceUtils.instance().removeKey("login_token");
    }

    /**
     * Installs a local user and the login_token preference. It must run before open(), because the
     * screen requests its list during setup.
     */
    private void login(long id, long originId, String token) {
        User user = new User();
        user.id = id;
        user.origin = 1;
        user.origin_id = originId;
        user.gender = "F";
        AppUtils.getInstance().getUserInfoProvider().setUser(user);
        PreferenceUtils.instance().putString("login_token", token);
    }

    private RefreshRecyclerView<OvoItemEntity> open() throws Exception {
        // The launch uses the application context, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK. The activity is then built from that same intent, so whatever
        // launch put into it reaches the screen.
        PeerToPeerLiveActivity.launch(RuntimeEnvironment.getApplication());
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        activity = Robolectric.buildActivity(PeerToPeerLiveActivity.class, launch).setup().get();
        RefreshRecyclerView<OvoItemEntity> list = activity.findViewById(R.id.refresher);
        // The list fills asynchronously. Waiting for either data or a visible empty view lets one
        // helper serve the loaded, guest and failed cases.
        Backend.waitFor(() -> !list.getData().isEmpty() || list.getEmptyView().getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void anchorSeesTheListAndKeepsItsPrivilege() throws Exception {
        login(201, 2001, "lily-token");
        RefreshRecyclerView<OvoItemEntity> list = open();
        // 21 anchors besides Lily: 20 on the first page, the entry card at its index
        assertEquals(21, list.getData().size());
        // Data index 1 is the entry card, not an anchor.
        assertTrue(list.getData().get(1).isOvoEntry());
        // One header row shifts adapter positions by one. Adapter position 2 in the rotation test
        // is data index 1 (the entry card), and position 1 in the permission test is data index 0.
        assertEquals(1, ((OneVsOneRecyclerAdapter) list.getAdapter()).getHeaderLayoutCount());
        assertEquals("20", backend.last(UrlConstants.ONE_VS_ONE_LIST).param("count"));
        // The first anchor comes back with status 2 from the seed data.
        assertEquals(2, list.getData().get(0).getOvo().status);
        // After the list loads for this user, the helper reports the privilege as held.
        assertTrue(OneVsOneHelper.hasPrivilege());

        // the last anchor comes online before the next page: the page then repeats one already shown, which is skipped
        JSONObject tina = backend.state.getJSONObject("ovo").getJSONArray("anchors").getJSONObject(21);
        // The anchor at index 21 of the stub's anchors array is switched to status 1, and the
        // finally block puts it back to 0.
        tina.put("status", 1);
        try {
            list.getRecyclerView().scrollBy(0, -10);
            // A large scroll reaches the bottom and triggers the load of the next page. getPage()
            // reaching 3 while the last request carried page=2 shows that the second page has been
            // taken in.
            list.getRecyclerView().scrollBy(0, 100000);
            Backend.waitFor(() -> list.getPage() == 3);
        } finally {
            tina.put("status", 0);
        }
        assertEquals("2", backend.last(UrlConstants.ONE_VS_ONE_LIST).param("page"));
        // Collects the origin_id of every anchor row and fails on the first one seen twice.
        List<Long> authors = new ArrayList<>();
        for (OvoItemEntity item : list.getData()) {
            if (item.isOvo()) {
                assertFalse(authors.contains(item.getOvo().author.origin_id));
                authors.add(item.getOvo().author.origin_id);
            }
        }
        // Still 20 distinct anchors after page 2, so the repeated anchor was dropped rather than
        // shown twice.
        assertEquals(20, authors.size());
        assertFalse(authors.contains(tina.getLong("origin_id")));
    }

    @Test
    public void anEntryRowReboundOnScreenRunsOneRotationOfItsNewCovers() throws Exception {
        login(201, 2001, "lily-token");
        RefreshRecyclerView<OvoItemEntity> list = open();
        // Adapter position 2 holds the entry card (data index 1 plus the header). Its top cover
        // view carries the rotation listener.
        View top = list.getRecyclerView().findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.live_video_item_ovo_sdv_top);
        OneVsOneRecyclerAdapter.OvoEntryAttachListener old = rotation(top);
        // While the row is attached, the rotation's countdown timer is running.
        assertNotNull(ReflectionHelpers.getField(old, "mCountDownTimer"));

        // A partial rebind with the "covers" payload gives the same view holder new covers.
        list.getAdapter().notifyItemChanged(2, "covers");
        // Runs 100 ms of main-looper work, so the rebind and the detach/attach callbacks take
        // effect before the checks.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The old listener's timer is cleared. Because rotation() demands exactly one listener,
        // the fresh timer belongs to a replacement listener rather than a second one stacked on
        // the view.
        assertNull(ReflectionHelpers.getField(old, "mCountDownTimer"));
        assertNotNull(ReflectionHelpers.getField(rotation(top), "mCountDownTimer"));
    }

    /** The one cover rotation listening on view. */
    private static OneVsOneRecyclerAdapter.OvoEntryAttachListener rotation(View view) {
        // The attach listeners sit in View's private mListenerInfo. They are read by reflection
        // and filtered by type, because other attach listeners may share the list.
        List<View.OnAttachStateChangeListener> listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnAttachStateChangeListeners");
        List<View.OnAttachStateChangeListener> rotations = new ArrayList<>();
        for (View.OnAttachStateChangeListener l : listeners) {
            if (l instanceof OneVsOneRecyclerAdapter.OvoEntryAttachListener) rotations.add(l);
        }
        // More than one rotation listener would mean a rebind added a listener without removing
        // the old one.
        assertEquals(1, rotations.size());
        return (OneVsOneRecyclerAdapter.OvoEntryAttachListener) rotations.get(0);
    }

    @Test
    public void guestSeesTheLoginViewWithoutPullToRefresh() throws Exception {
        RefreshRecyclerView<OvoItemEntity> list = open();
        // With no user, the recycler is hidden and the refresh layout is disabled, so
        // pull-to-refresh cannot send a request.
        assertEquals(View.GONE, list.getRecyclerView().getVisibility());
        assertFalse(list.isEnabled());
        assertTrue(list.getData().isEmpty());
        // The login prompt must be both present and visible inside the empty view.
        assertTrue(textShown(list.getEmptyView(), activity.getString(R.string.live_one_vs_one_not_login)));
    }

    @Test
    public void failedLoadShowsTheErrorView() throws Exception {
        login(101, 1001, "tom-token");
        // Removing ovo_list from the stub's state makes the list request fail. The saved value is
        // restored in finally even if an assertion throws.
        Object lists = backend.state.remove("ovo_list");
        try {
            RefreshRecyclerView<OvoItemEntity> list = open();
            assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
            assertEquals(View.GONE, list.getRecyclerView().getVisibility());
        } finally {
            backend.state.put("ovo_list", lists);
        }
    }

    @Test
    public void anchorTapAsksForPermissionsThenOpensTheCall() throws Exception {
        login(101, 1001, "tom-token");
        RefreshRecyclerView<OvoItemEntity> list = open();
        OneVsOne first = list.getData().get(0).getOvo();
        // Adapter position 1 is data index 0, the anchor captured above. Tapping its cover starts
        // the permission dialog for a result instead of the call.
        list.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ovo_list_item_sdv_fair).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LivePermissionDialog.class.getName(), asked.getComponent().getClassName());

        // Permissions are granted before RESULT_OK is delivered, so the screen finds them granted
        // when it continues.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared so that the wait below sees only a screen started after the result.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, null);
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneVsOneUserActivity.class.getName(), call.getComponent().getClassName());
        // The call screen gets the tapped anchor's OneVsOne as its data extra, along with from=1v1
        // and type 1.
        assertEquals(first, call.getSerializableExtra("data"));
        assertEquals("1v1", call.getStringExtra("from"));
        assertEquals(1, call.getIntExtra("type", 0));
    }

    /**
     * Depth-first search for a TextView whose text equals the string; contentEquals compares
     * styled text too. A match that is not shown returns false, but the search goes on, so the
     * result is true only if some matching view is shown.
     */
    private static boolean textShown(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.isShown();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (textShown(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
