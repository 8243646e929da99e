/*
 * Tests adolescent mode across its screens. A password entered twice alike turns the mode on and
 * logs an "enter" stat. While the mode is on, the main screen shows an article tab and blocks the
 * live tab. The same password closes the mode and logs "quit". A code held by the server also
 * unlocks the mode, and a guest is sent to log in before setting a password. A daily time limit
 * and a night window each open the lock screen. Mode state lives in preferences, in the shared
 * index config and in a lazily read night window, so leaveTheMode resets all three after each
 * test.
 */
package qsbk.app.adolescent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import qsbk.app.IndexConfig;
import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.core.model.User;
import qsbk.app.core.service.StatService;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.utils.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class AdolescentModeTest {

    @After
    public void leaveTheMode() throws Exception {
        AdolescentModeManager.saveAdolescentMode(false);
        IndexConfig.getInstance().remove("green_mode_config");
        setNightWindow(null);
        // Lets work posted by turning the mode off run before the next test starts.
        idle();
    }

    /**
     * The manager reads the night window from the config once a process; this sets what it read.
     */
    private static void setNightWindow(kotlin.Pair<Integer, Integer> window) throws Exception {
        // The manager's lazy nightTime keeps its Lazy in the static field nightTime$delegate.
        // Writing the Lazy's _value sets the cached window directly, without going through the
        // config.
        java.lang.reflect.Field delegate = AdolescentModeManager.class.getDeclaredField("nightTime$delegate");
        delegate.setAccessible(true);
        Object lazy = delegate.get(null);
        java.lang.reflect.Field value = lazy.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(lazy, window);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AdolescentPasswordActivity passwordScreen(int type) {
        // In these tests password_type 1 sets a new password, 2 closes the mode, and 5 unlocks it
        // through the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdolescentPasswordActivity.class).putExtra("password_type", type);
        return Robolectric.buildActivity(AdolescentPasswordActivity.class, intent).setup().get();
    }

    private static void type(AdolescentPasswordActivity screen, String digits) {
        EditText input = screen.findViewById(R.id.et_adolescent_password_input);
        // Setting the text triggers the screen's handling of the entry. Idling then runs whatever
        // that handling posts.
        input.setText(digits);
        idle();
    }

    private static Intent nextStarted() {
        // The application's shadow records activities started from any context, including dialogs
        // and the lock timers.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void setConfirmAndCloseThePassword() throws Exception {
        Backend.startForApp();
        java.util.List<String> stats = new java.util.ArrayList<>();
        // Only teenagerMode events are kept, by their operationType_var, to check that "enter"
        // comes before "quit".
        StatServiceHelper.set(new StatService() {
            @Override
            public void onEvent(String event, JSONObject map) {
                if (event.equals("teenagerMode")) stats.add(map.optString("operationType_var"));
            }
        });
        AdolescentPasswordActivity set = passwordScreen(1);
        // The first four digits move the screen to its second step, whose title is checked next.
        type(set, "1234");
        assertEquals("密码确认", ((TextView) set.findViewById(R.id.tv_adolescent_password_title)).getText().toString());
        // The field is cleared between entries so that each one arrives as a fresh set of four
        // digits.
        type(set, "");
        type(set, "4321");
        // A confirmation that does not match shows a toast and keeps the screen open. Entering
        // 1234 again then matches.
        assertEquals("与第一次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        type(set, "");
        type(set, "1234");
        assertTrue(set.isFinishing());
        assertTrue(AdolescentModeManager.INSTANCE.isAdolescentActive());
        assertEquals(java.util.List.of("enter"), stats);

        // while the mode is on, the article tab shows and the live tab is closed
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.tab_adolescent_article).getVisibility());
        // While the mode is on, the live tab's fragment is the forbidden placeholder.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_LIVE) instanceof AdolescentModeForbiddenFragment);
        main.selectTab(MainActivity.TAB_ADOLESCENT_ARTICLE);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_ADOLESCENT_ARTICLE) instanceof qsbk.app.qarticle.adolescent.AdolescentTabFragment);
        android.widget.ListView articles = main.findViewById(R.id.name_list);
        // The article list is filled from the backend off the main thread. The test backend serves
        // 3 articles.
        Backend.waitFor(() -> articles.getAdapter().getCount() == 3);
        assertEquals(3, articles.getAdapter().getCount());

        AdolescentPasswordActivity close = passwordScreen(2);
        type(close, "9999");
        // The wrong code is judged asynchronously, so the test waits for the error toast. The
        // screen then stays open with its field emptied.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("密码错误"));
        assertFalse(close.isFinishing());
        assertEquals("", ((EditText) close.findViewById(R.id.et_adolescent_password_input)).getText().toString());
        type(close, "1234");
        assertTrue(close.isFinishing());
        assertFalse(AdolescentModeManager.INSTANCE.isAdolescentActive());
        assertEquals(java.util.List.of("enter", "quit"), stats);
        // Quitting hides the article tab on the main screen that is already open, without
        // rebuilding it.
        assertEquals(android.view.View.GONE, main.findViewById(R.id.tab_adolescent_article).getVisibility());
    }

    @Test
    public void theServerUnlocksWithTheUsersCode() throws Exception {
        Backend backend = Backend.startForApp();
        // Keeps any users already in the backend state and adds one whose youth_code the server
        // checks on unlock.
        JSONObject users = backend.state.has("users") ? backend.state.getJSONObject("users") : new JSONObject();
        backend.state.put("users", users.put("teen-token", new JSONObject().put("id", 1001).put("youth_code", "2468")));
        PreferenceUtils.instance().putString("login_token", "teen-token");
        AdolescentModeManager.saveAdolescentMode(true);
        idle();
        AdolescentPasswordActivity unlock = passwordScreen(5);
        type(unlock, "2468");
        // The unlock screen finishes only once the server has accepted the code, and the stored
        // toggle is then off.
        Backend.waitFor(unlock::isFinishing);
        assertTrue(unlock.isFinishing());
        assertFalse(SharePreferenceUtils.getSharePreferencesBoolValue("key_adolescent_toggle"));
    }

    @Test
    public void inviteDialogAsksAGuestToLogInFirst() {
        // A null user makes the app treat the person as a guest.
        AppUtils.getInstance().getUserInfoProvider().setUser(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdolescentModeRemindDialog dialog = AdolescentModeRemindDialog.newInstance();
        dialog.show(main.getSupportFragmentManager(), "invite");
        idle();
        dialog.requireView().findViewById(R.id.tv_adolescent_mode_ok).performClick();
        assertEquals(ActionBarLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The dialog stays open after sending the guest to log in. The same button then opens the
        // password screen in set mode (type 1) once a user is present.
        assertTrue(dialog.isAdded());

        User user = new User();
        user.id = 1001;
        AppUtils.getInstance().getUserInfoProvider().setUser(user);
        dialog.requireView().findViewById(R.id.tv_adolescent_mode_ok).performClick();
        Intent password = nextStarted();
        assertEquals(AdolescentPasswordActivity.class.getName(), password.getComponent().getClassName());
        assertEquals(1, password.getIntExtra("password_type", 0));
    }

    @Test
    public void theDaysLimitLocksTheAppAndBackLeavesIt() throws Exception {
        // A limit of 1, together with time already counted by addAdolescentTime, makes the main
        // screen open the lock screen within 61 seconds of looper time.
        IndexConfig.getInstance().put("green_mode_config", new JSONObject().put("time_duration", 1));
        AdolescentModeManager.saveAdolescentMode(true);
        idle();
        AdolescentModeManager.INSTANCE.addAdolescentTime();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Intent lock = nextStarted();
        assertEquals(AdolescentModeRemindActivity.class.getName(), lock.getComponent().getClassName());
        // action_type is 2 for this time-limit lock and 3 for the night lock below.
        assertEquals(2, lock.getIntExtra("action_type", 0));

        AdolescentModeRemindActivity remind = Robolectric.buildActivity(AdolescentModeRemindActivity.class, lock).setup().get();
        idle();
        assertEquals(remind.getString(R.string.adolescent_mode_timeout_desc, 1L),
                ((TextView) remind.findViewById(R.id.tv_adolescent_mode_desc)).getText().toString());
        // Back does not finish the lock screen. It starts MainActivity with tag_exit, which in
        // MainActivityTest finishes every open activity.
        remind.onBackPressed();
        Intent exit = nextStarted();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("tag_exit", false));
        assertFalse(remind.isFinishing());
    }

    @Test
    public void theNightWindowLocksTheApp() throws Exception {
        // A window from 0 to 24 covers every hour, so the lock opens whatever the clock reads.
        setNightWindow(new kotlin.Pair<>(0, 24));
        AdolescentModeManager.saveAdolescentMode(true);
        idle();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent lock = nextStarted();
        assertEquals(AdolescentModeRemindActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(3, lock.getIntExtra("action_type", 0));
    }
}
