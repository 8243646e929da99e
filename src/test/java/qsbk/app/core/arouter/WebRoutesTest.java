/*
 * Checks that routed web links open the right web screens. The forgot-password action on the
 * adolescent close screen routes to the feedback page served by the test backend, and the web
 * activity loads that page. The inner redirect service opens the common web screen for type 2 and
 * the full-screen one for type 3. Because ARouter starts a screen only after its interceptors run
 * off the main thread, next() waits on the application's queue of started activities.
 */
package qsbk.app.core.arouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import qsbk.app.R;
import qsbk.app.activity.SimpleWebActivity;
import qsbk.app.adolescent.AdolescentPasswordActivity;
import qsbk.app.core.web.ui.FullScreenWebActivity;

@RunWith(RobolectricTestRunner.class)
public class WebRoutesTest {

    /** The screen that a route opened (ARouter navigates once its interceptors have run). */
    private static Intent next() throws InterruptedException {
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // peek leaves the intent queued and get consumes it, so each call to next returns the
        // following navigation in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void forgotPasswordOpensTheServedFeedbackPage() throws Exception {
        Backend.startForApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdolescentPasswordActivity.class).putExtra("password_type", 2);
        AdolescentPasswordActivity close = Robolectric.buildActivity(AdolescentPasswordActivity.class, intent).setup().get();
        // base_right is the forgot-password action of the close screen (password_type 2).
        close.findViewById(R.id.base_right).performClick();
        Intent page = next();
        assertEquals(SimpleWebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra(SimpleWebActivity.EXTRA_URL);
        // The host comes from the test backend, so only the path and the query are checked.
        assertTrue(url, url.endsWith("/html/feedback.html?from=android&young_mode=1"));
        SimpleWebActivity web = Robolectric.buildActivity(SimpleWebActivity.class, page).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // Fetches the page over HTTP from the test backend to show that the URL really serves the
        // expected feedback content.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("忘记青少年模式密码"));
        }
    }

    @Test
    public void webJumpsOpenTheCommonAndTheFullScreenPage() throws Exception {
        String url = Backend.startForApp().url() + "/web/banner.html";
        // The redirect service is looked up through ARouter by its path rather than constructed
        // directly.
        InnerRedirectService service = (InnerRedirectService) ARouter.getInstance().build(ARouterConstants.Config.INNER_REDIRECT_SERVICE).navigation();
        service.innerRedirect(2, url);
        Intent common = next();
        assertEquals(SimpleWebActivity.class.getName(), common.getComponent().getClassName());
        assertEquals(url, common.getStringExtra(SimpleWebActivity.EXTRA_URL));
        service.innerRedirect(3, url);
        Intent full = next();
        assertEquals(FullScreenWebActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen activity reads its URL from its own extra, KEY_URL, not from
        // SimpleWebActivity.EXTRA_URL.
        assertEquals(url, full.getStringExtra(FullScreenWebActivity.KEY_URL));
    }
}
