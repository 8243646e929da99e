/*
 * Robolectric tests of the main screen. They check that the launcher intent resolves to it and
 * that it opens on the live tab. They check that a routed link to the message list lands on the
 * message tab through onNewIntent. They also check that a "tag_exit" intent finishes every open
 * activity, not only the one that receives it. Each test builds its own activity, and routed
 * navigation is awaited with Backend.waitFor because ARouter starts the screen after its
 * interceptors have run off the main thread.
 */
package qsbk.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.R;
import qsbk.app.me.login.ActionBarLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentShowsMainActivityWithItsTabBar() {
        // The package manager answers from the manifest, so this also checks which activity the
        // manifest declares as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("qsbk.app");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_bar).getVisibility());
        // With no tab asked for in the launch intent, the live tab is the one selected.
        assertEquals(MainActivity.TAB_LIVE, main.getCurrentTab());
        assertTrue(main.findViewById(R.id.tab_live).isSelected());
    }

    @Test
    public void messageListLinkOpensTheMessageTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the path replace service rewrites /im/list to /home/tab?tab=message
        ARouter.getInstance().build(Uri.parse("qsbk://app/im/list")).navigation(main);
        // the route interceptors run off the main thread, so the screen starts a moment later
        backend.Backend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that was peeked above. Robolectric only
        // records it, so the test delivers it to onNewIntent itself.
        Intent routed = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), routed.getComponent().getClassName());
        main.onNewIntent(routed);
        assertEquals(MainActivity.TAB_MESSAGE, main.getCurrentTab());
        assertTrue(main.findViewById(R.id.tab_message).isSelected());
    }

    @Test
    public void tagExitFinishesTheOpenActivities() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBarLoginActivity other = Robolectric.buildActivity(ActionBarLoginActivity.class).setup().get();
        // Only main receives the exit intent, yet the login activity must finish too, so the exit
        // path reaches activities beyond the one that got it.
        main.onNewIntent(new Intent(main, MainActivity.class).putExtra("tag_exit", true));
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }
}
