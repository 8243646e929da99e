/*
 * Robolectric tests that drive the family screens against the local Backend replacement: the
 * family ranking reached from the me tab, the signed-in user's family bar leading to the detail
 * and supported-anchor pages, and the create gate and form. start gets the backend and signs out,
 * and signOut also runs after each test, so every test begins with no login token and no user.
 * signIn writes one token into both the backend's shared "users" state and the app preferences, so
 * the app's requests resolve to that user id. Screens are chained by a click that queues an
 * intent: nextStarted waits for it and open builds the activity from it. The one test that adds a
 * family removes it again in a finally block.
 */
package qsbk.app.live.ui.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import qsbk.app.activity.MainActivity;
import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyAnchorData;
import qsbk.app.me.login.ActionBarLoginActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FamilyTest {
    /**
     * Token shared by the preferences entry "login_token" and the key under backend.state "users",
     * which ties the app's requests to the signed-in id.
     */
    private static final String TOKEN = "family-token";
    private Backend backend;

    @Before
    public void start() throws Exception {
        // Taken before signOut runs, because signOut reads and edits backend.state.
        backend = Backend.startForApp();
        signOut();
    }

    /** Signs in the user id; the seed's families have the users 3001... as members. */
    private void signIn(long id) throws Exception {
        // org.json's getJSONObject throws when the key is absent, so the "users" object is created
        // first.
        if (!backend.state.has("users")) backend.state.put("users", new JSONObject());
        backend.state.getJSONObject("users").put(TOKEN, new JSONObject().put("id", id));
        PreferenceUtils.instance().putString("login_token", TOKEN);
        User user = new User();
        user.id = id;
        user.origin_id = id;
        // Also sets the user on the app side, so local signed-in checks agree with what the
        // backend sees for the token.
        AppUtils.getInstance().getUserInfoProvider().setUser(user);
    }

    /**
     * Also called from start, so a token left over from an earlier run cannot leak into a test.
     */
    @After
    public void signOut() throws Exception {
        PreferenceUtils.instance().putString("login_token", null);
        AppUtils.getInstance().getUserInfoProvider().setUser(null);
        // Removes only this test's token; other entries under "users" stay.
        if (backend.state.has("users")) backend.state.getJSONObject("users").remove(TOKEN);
    }

    private static Intent nextStarted() throws Exception {
        // peek leaves the queued intent in place while polling; the get on the next line consumes
        // it, so a later call waits for the next started screen.
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its first requests are
        // sent before the test reads it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static FamilyRankFragment ranking(FamilyRankActivity activity, int size) throws Exception {
        FamilyRankFragment fragment = (FamilyRankFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // On the first call the list is empty and this only waits for page one; later calls scroll
        // far past the end to make the list ask for its next page. Example: ranking(screen, 10)
        // waits for page one, then ranking(screen, 13) scrolls and waits for page two's 3 extra
        // entries.
        if (fragment.mData.size() > 0) list.scrollBy(0, 100000);
        // Waits for the exact count, so a page appended twice or not at all never satisfies the
        // wait.
        Backend.waitFor(() -> fragment.mData.size() == size);
        return fragment;
    }

    @Test
    public void meTabOpensTheRankingWhichPagesByFameToItsEndAndHelp() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", MainActivity.TAB_ME));
        RecyclerView grid = main.findViewById(qsbk.app.R.id.my_grid_item);
        // Clicks the grid cell whose label reads 家族; the other cells are left alone.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(qsbk.app.R.id.text);
            if ("家族".contentEquals(label.getText())) grid.getChildAt(i).performClick();
        }
        // The cell's click only queues an intent; the ranking screen is built from it here.
        FamilyRankActivity screen = open(FamilyRankActivity.class, nextStarted());
        FamilyRankFragment rank = ranking(screen, 10);
        // The avatar path in the seed is answered with the backend's own url in front.
        assertEquals(backend.url() + "/family/avatar/1.png", rank.mData.get(0).c);
        assertEquals(5, rank.mData.get(3).i);
        // Second page: 10 entries become 13.
        ranking(screen, 13);
        // scrolled to its end, the list asks for page 3, which is empty; a pull at the end tells there is no more
        ranking(screen, 13);
        // Confirms the list did ask for page 3 before the pull is simulated.
        Backend.waitFor(() -> "3".equals(backend.last(UrlConstants.LIVE_RANK_FAMILY_WEEK).param("page")));
        View refresher = screen.findViewById(R.id.refresher);
        // Every event reuses the same timestamps; the drag goes from y 800 up to 300 at x 300, a
        // pull from the bottom of the list's end.
        long now = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 800}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            refresher.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) e[0], 300, e[1], 0));
        }
        // The refresher answers the pull at the end with the no-more-content toast instead of
        // adding entries, so the size below stays 13.
        Backend.waitFor(() -> screen.getString(R.string.no_more_content).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(screen.getString(R.string.no_more_content), ShadowToast.getTextOfLatestToast());
        assertEquals(13, rank.mData.size());

        // The about icon opens the help page in a WebActivity whose url comes from the backend.
        screen.findViewById(R.id.iv_about).performClick();
        Intent help = nextStarted();
        assertEquals(WebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(backend.url() + "/html/family.html", help.getStringExtra(WebActivity.KEY_URL));
        screen.finish();
        main.finish();
    }

    @Test
    public void aPullFromTheTopWhileTheNextPageLoadsListsPageOneAlone() throws Exception {
        // An empty Intent is enough; the ranking screen needs no extras.
        FamilyRankActivity screen = open(FamilyRankActivity.class, new Intent());
        FamilyRankFragment rank = ranking(screen, 10);
        // The first family's avatar url is kept to prove the refresh lists the same page one
        // again.
        String first = rank.mData.get(0).c;
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        View refresher = screen.findViewById(R.id.refresher);
        // page 2 is asked for and, before its answer is read, the list is pulled down from its top
        list.scrollBy(0, 100000);
        // Back to the top at once, so the pull below starts while the page-2 request is still
        // unanswered.
        list.scrollBy(0, -100000);
        long now = SystemClock.uptimeMillis();
        // A downward drag from y 300 to 800, which the refresher treats as a pull-to-refresh from
        // the top.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_MOVE, 800}, {MotionEvent.ACTION_UP, 800}}) {
            refresher.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) e[0], 300, e[1], 0));
        }
        Backend.waitFor(() -> !((qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth) refresher).isRefreshing());
        // Real time passes and the main looper runs, so a late page-2 answer would already be in
        // the list when the assertions read it.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Only page one's 10 entries: the page-2 answer was not appended after the refresh.
        assertEquals(10, rank.mData.size());
        assertEquals(first, rank.mData.get(0).c);
        screen.finish();
    }

    @Test
    public void myFamilyBarOpensTheFamilyWhoseSupportedAnchorsArePaged() throws Exception {
        signIn(3001);
        FamilyRankActivity screen = open(FamilyRankActivity.class, new Intent());
        View bar = screen.findViewById(R.id.live_gift_rank_me);
        TextView name = bar.findViewById(R.id.live_gift_username);
        // The bar is filled by a request, so its name stays empty until the answer arrives.
        Backend.waitFor(() -> name.getText().length() > 0);
        assertEquals("星河家族", name.getText().toString());
        assertEquals("1", ((TextView) bar.findViewById(R.id.rank_num)).getText().toString());
        // The bar's click queues the detail screen of the user's family.
        bar.performClick();
        FamilyDetailActivity detail = open(FamilyDetailActivity.class, nextStarted());
        assertEquals("星河", ((TextView) detail.findViewById(R.id.tv_badge)).getText().toString());
        detail.findViewById(R.id.tv_support_anchor).performClick();
        // The controller is kept, not only the activity, so the test can drive pause and resume
        // later on.
        ActivityController<FamilyAnchorActivity> shown = Robolectric.buildActivity(FamilyAnchorActivity.class, nextStarted()).setup();
        FamilyAnchorActivity anchors = shown.get();
        // page 1 holds the three anchors
        Backend.waitFor(() -> anchors.mRefreshRecyclerView.getData().size() == 3 && !anchors.mRefreshRecyclerView.isRefreshing());
        assertEquals(3, anchors.mRefreshRecyclerView.getData().size());
        assertEquals("已扶持30天", ((FamilyAnchorData) anchors.mRefreshRecyclerView.getData().get(0)).a);
        // another user signed in: the next resume reloads the list once, later resumes keep it
        signIn(3002);
        // The pause/resume after the sign-in change triggers one reload; the wait below lets it
        // settle.
        shown.pause().resume();
        Backend.waitFor(() -> anchors.mRefreshRecyclerView.getData().size() == 3 && !anchors.mRefreshRecyclerView.isRefreshing());
        // A second pause/resume with the same user must not reload, so the count is asserted
        // without waiting.
        shown.pause().resume();
        assertEquals(3, anchors.mRefreshRecyclerView.getData().size());

        // familyId is passed as a long extra; family 2 of the seed has no supported anchors.
        FamilyAnchorActivity none = open(FamilyAnchorActivity.class, new Intent().putExtra("familyId", 2L));
        Backend.waitFor(() -> none.mRefreshRecyclerView.getEmptyView().isShown());
        assertEquals(none.getString(R.string.family_no_anchor), ((TextView) none.findViewById(R.id.empty_text)).getText().toString());
        // Finished from the last opened to the first.
        for (Activity a : new Activity[]{none, anchors, detail, screen}) a.finish();
    }

    @Test
    public void createGateSendsGuestsToLoginAndRefusesMembers() throws Exception {
        // No user is signed in here, so the gate finishes itself at once and starts the login
        // screen instead.
        FamilyBlankActivity guest = open(FamilyBlankActivity.class, new Intent());
        assertTrue(guest.isFinishing());
        assertEquals(ActionBarLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // User 3002 already belongs to a family, so the gate refuses creation with a dialog.
        signIn(3002);
        FamilyBlankActivity member = open(FamilyBlankActivity.class, new Intent());
        // The refusal dialog fragment is added after a request, hence the wait.
        Backend.waitFor(() -> !member.getSupportFragmentManager().getFragments().isEmpty());
        DialogFragment refusal = (DialogFragment) member.getSupportFragmentManager().getFragments().get(0);
        assertEquals("你已经加入了家族，不能再创建家族", refusal.getBuilder().getMessage());
        ((AlertDialog) refusal.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(member::isFinishing);
        assertTrue(member.isFinishing());
    }

    @Test
    public void createdFamilyIsListedAsTheUsersFamily() throws Exception {
        // User 3999 is in no family, so the gate passes on to the create form and finishes.
        signIn(3999);
        FamilyBlankActivity gate = open(FamilyBlankActivity.class, new Intent());
        FamilyCreateActivity form = open(FamilyCreateActivity.class, nextStarted());
        assertTrue(gate.isFinishing());
        ((EditText) form.findViewById(R.id.et_name)).setText("新星家族");
        ((EditText) form.findViewById(R.id.et_badge)).setText("新星");
        // Submitting appends the new family to the backend's "families" array and closes the form.
        form.findViewById(R.id.btn_create).performClick();
        Backend.waitFor(form::isFinishing);
        // Read before the try so the finally can drop the appended family even when an assertion
        // fails.
        JSONArray families = backend.state.getJSONArray("families");
        try {
            FamilyRankActivity screen = open(FamilyRankActivity.class, new Intent());
            TextView mine = screen.findViewById(R.id.live_gift_rank_me).findViewById(R.id.live_gift_username);
            Backend.waitFor(() -> mine.getText().length() > 0);
            assertEquals("新星家族", mine.getText().toString());
            // Page one first, then page two: the new family is the 14th entry (index 13), after
            // the seed's 13.
            ranking(screen, 10);
            assertEquals("新星", ranking(screen, 14).mData.get(13).b);
            screen.finish();
        } finally {
            // The created family is the array's last entry, so removing that index restores the
            // seed.
            families.remove(families.length() - 1);
        }
    }
}
