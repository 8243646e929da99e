/*
 * Drives the "me" tab grid and the settings screens with Robolectric against the Backend stub.
 * signOut runs before each test and clears the user. signIn registers a token for user 1001 in the
 * stub's users map, stores it as login_token and sets the local user, so tests that need a
 * signed-in user call it first. open() builds an activity and drains the main looper,
 * nextStarted() reads screens started on the app context, and shownNames() waits for a list to
 * fill. The tests cover grid navigation and its adolescent-mode lock, switches stored and
 * uploaded, guest redirects to login, and contact search.
 */
package qsbk.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.adolescent.AdolescentModeManager;
import qsbk.app.adolescent.AdolescentModeRemindActivity;
import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.im.IMNotifyManager;
import qsbk.app.im.OfficialSubscribeListActivity;
import qsbk.app.im.conversation.CreateConversationActivity;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.live.p2p.PeerToPeerLiveActivity;
import qsbk.app.live.ui.cover.LiveCoverActivity;
import qsbk.app.me.settings.notification.NotificationSettingActivity;
import qsbk.app.me.settings.privacy.BlacklistActivity;
import qsbk.app.me.settings.privacy.PrivacyActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Backend backend;

    @Before
    public void signOut() throws Exception {
        backend = Backend.startForApp();
        AppUtils.getInstance().getUserInfoProvider().setUser(null);
    }

    private void signIn() throws Exception {
        // Existing entries in the users map are kept. The map is created if the seed has none, and
        // the token maps to id 1001.
        JSONObject users = backend.state.has("users") ? backend.state.getJSONObject("users") : new JSONObject();
        backend.state.put("users", users.put("settings-token", new JSONObject().put("id", 1001)));
        PreferenceUtils.instance().putString("login_token", "settings-token");
        User user = new User();
        user.id = 1001;
        AppUtils.getInstance().getUserInfoProvider().setUser(user);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs work posted during setup, so views and requests started there are in place
        // before assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int shownNames(Activity activity, int listId) throws Exception {
        ListView list = activity.findViewById(listId);
        // These lists fill from asynchronous requests, so the count is read only once it is above
        // zero.
        Backend.waitFor(() -> list.getAdapter().getCount() > 0);
        return list.getAdapter().getCount();
    }

    @Test
    public void meTabGridOpensItsScreensOrTheLockWhileTheModeIsOn() throws Exception {
        // The tab extra opens the main screen on the "me" tab.
        MainActivity main = open(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("tab", MainActivity.TAB_ME));
        RecyclerView grid = main.findViewById(R.id.my_grid_item);
        // The grid has 9 cells. Position 0 is the notification cell and shows no unread badge.
        assertEquals(9, grid.getAdapter().getItemCount());
        View first = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("消息提醒", ((TextView) first.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.unread).getVisibility());
        first.performClick();
        assertEquals(NotificationSettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Position 3 opens the one-to-one list directly.
        grid.getLayoutManager().findViewByPosition(3).performClick();
        assertEquals(PeerToPeerLiveActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Position 7 starts its screen only after an asynchronous step, hence the wait.
        grid.getLayoutManager().findViewByPosition(7).performClick();
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LiveCoverActivity.class.getName(), nextStarted().getComponent().getClassName());

        // With adolescent mode on, the looper is drained so the grid reacts before it is looked up
        // again.
        AdolescentModeManager.saveAdolescentMode(true);
        shadowOf(Looper.getMainLooper()).idle();
        grid = main.findViewById(R.id.my_grid_item);
        grid.getLayoutManager().findViewByPosition(0).performClick();
        Intent lock = nextStarted();
        assertEquals(AdolescentModeRemindActivity.class.getName(), lock.getComponent().getClassName());
        // A locked cell opens the reminder screen with action_type 4 instead of its own screen.
        assertEquals(4, lock.getIntExtra("action_type", 0));
        // Mode is switched off again so the stored flag does not lock later tests.
        AdolescentModeManager.saveAdolescentMode(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationSwitchesAreStoredAndUploadedOnStop() throws Exception {
        signIn();
        ActivityController<NotificationSettingActivity> controller =
                Robolectric.buildActivity(NotificationSettingActivity.class).setup();
        NotificationSettingActivity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.qiushi_notification).getVisibility());
        // Tapping the sound row turns the stored new-message sound off.
        screen.findViewById(R.id.sound).performClick();
        assertFalse(IMNotifyManager.isNewMsgSound(screen));
        // The settings upload happens on stop, so the request shows up only after pause and stop.
        controller.pause().stop();
        Backend.waitFor(() -> backend.last(UrlConstants.IM_NOTIFY_SETTING) != null);
        // The switched-off sound is sent as "0".
        assertEquals("0", backend.last(UrlConstants.IM_NOTIFY_SETTING).param("new_msg_sound"));

        screen.findViewById(R.id.official_number_list).performClick();
        // The official-accounts screen is built from the intent the tap started, and it lists 2
        // names from the stub.
        OfficialSubscribeListActivity officials = open(OfficialSubscribeListActivity.class, nextStarted());
        assertEquals(2, shownNames(officials, R.id.name_list));
    }

    @Test
    public void aGuestSeesOnlyTheUntaggedRowsAndIsSentToLogIn() throws Exception {
        // As a guest, rows that need an account are hidden and the sound row stays visible.
        NotificationSettingActivity screen = open(NotificationSettingActivity.class, new Intent(app(), NotificationSettingActivity.class));
        assertEquals(View.GONE, screen.findViewById(R.id.qiushi_notification).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.new_fans_notification).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sound).getVisibility());
        screen.findViewById(R.id.official_number_list).performClick();
        // A guest tapping the official-accounts row is sent to login instead.
        assertEquals(ActionBarLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        PrivacyActivity privacy = open(PrivacyActivity.class, new Intent(app(), PrivacyActivity.class));
        privacy.findViewById(R.id.black_list_manage).performClick();
        assertEquals(ActionBarLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void privacySwitchesAndTheBlacklist() throws Exception {
        signIn();
        PrivacyActivity privacy = open(PrivacyActivity.class, new Intent(app(), PrivacyActivity.class));
        // Each switch writes its value locally: one through IMNotifyManager, the other in the
        // "_Privacy_" preferences.
        privacy.findViewById(R.id.network_publish_dynamic).performClick();
        assertTrue(IMNotifyManager.isInvisUserCenter(privacy));
        privacy.findViewById(R.id.ad_recommend).performClick();
        assertTrue(privacy.getSharedPreferences("_Privacy_", Context.MODE_PRIVATE).getBoolean("ad_recommend", false));

        privacy.findViewById(R.id.black_list_manage).performClick();
        BlacklistActivity blacklist = open(BlacklistActivity.class, nextStarted());
        // The blacklist screen shows the stub's single entry.
        assertEquals(1, shownNames(blacklist, R.id.name_list));
    }

    @Test
    public void startAChatSearchesTheCurrentPageAndClearingRestoresBoth() throws Exception {
        signIn();
        CreateConversationActivity screen = open(CreateConversationActivity.class, new Intent(app(), CreateConversationActivity.class));
        // The list is taken from the first fragment's view, so the counts below read the adapter
        // the search changes.
        ListView contacts = screen.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.name_list);
        assertEquals(3, shownNames(screen, R.id.name_list));

        EditText input = screen.findViewById(R.id.input_name);
        input.setText("明");
        // The search runs on the Enter key-up event and filters the 3 contacts down to 2.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, contacts.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.clear_input).getVisibility());
        // Clearing brings back all 3 contacts and hides the clear button again.
        screen.findViewById(R.id.clear_input).performClick();
        assertEquals(3, contacts.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.clear_input).getVisibility());
    }
}
