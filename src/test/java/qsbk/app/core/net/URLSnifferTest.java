/*
 * Checks that URLSniffer loads a served page into its web view, makes the view visible and runs
 * the callback. For a page the backend lacks, it destroys the view. The wait ends once the served
 * page's callback has set the flag and the missing page's view has been destroyed.
 */
package qsbk.app.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import qsbk.app.core.web.ui.QsbkWebView;

@RunWith(RobolectricTestRunner.class)
public class URLSnifferTest {

    @Test
    public void servedPageIsLoadedAndShownAndMissingPageDropsItsView() throws Exception {
        Backend backend = Backend.startForApp();
        QsbkWebView shown = new QsbkWebView(RuntimeEnvironment.getApplication());
        QsbkWebView dropped = new QsbkWebView(RuntimeEnvironment.getApplication());
        // The view starts hidden so that the VISIBLE check shows the sniffer made it visible.
        shown.setVisibility(View.GONE);
        boolean[] added = {false};
        String url = backend.url() + "/web/banner.html";

        URLSniffer.sniffer(shown, url, () -> added[0] = true);
        // This callback would clear the flag, so the wait finishing with the flag true shows it
        // did not run after the served page's callback.
        URLSniffer.sniffer(dropped, backend.url() + "/web/none.html", () -> added[0] = false);
        Backend.waitFor(() -> added[0] && shadowOf(dropped).wasDestroyCalled());

        assertEquals(url, shadowOf(shown).getLastLoadedUrl());
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertFalse(shadowOf(shown).wasDestroyCalled());
        assertTrue(shadowOf(dropped).wasDestroyCalled());
    }
}
