/*
 * Tests the feed ad provider and the immersive video screen through the events they record in
 * AppLog. The provider holds one rendered ad at a time, fetches again after each pop, and releases
 * popped ads when its activity is destroyed. With a count of 0 the provider yields nothing. The
 * screen reports a show and a click once per ad and swaps in a new ad when the ad's video
 * completes. setUp clears AppLog.EVENTS so each count starts at zero.
 */
package qsbk.app.ad.feedsad.ttad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.applog.AppLog;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import qsbk.app.R;
import qsbk.app.activity.VideoImmersionActivity2;

@RunWith(RobolectricTestRunner.class)
public class TTAdTest {

    private static void idle() {
        // Runs every task queued on the main looper, so ad loads and their callbacks posted there
        // finish before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long countStats(String event) {
        // Each event is an array whose first element is its name. The prefix is added here, so
        // countStats("show") counts "mobile_feeds_ad_show".
        return AppLog.EVENTS.stream().filter(e -> e[0].equals("mobile_feeds_ad_" + event)).count();
    }

    private static String lastStat() {
        // The second element of the newest event, turned into text so that tests can check for
        // JSON fragments in it.
        return String.valueOf(AppLog.EVENTS.get(AppLog.EVENTS.size() - 1)[1]);
    }

    @Before
    public void setUp() {
        AppLog.EVENTS.clear();
    }

    @Test
    public void providerQueuesRenderedAdsOneRequestAtATimeRefetchesWhenPoppedAndDestroysAll() {
        ActivityController<VideoImmersionActivity2> controller = Robolectric.buildActivity(VideoImmersionActivity2.class).setup();
        idle();
        // Building the screen already recorded events of its own, so they are cleared to count
        // only this provider's request.
        AppLog.EVENTS.clear();
        int[] loaded = {0};
        TTAd provider = new TTAd(2, "video");
        provider.init(controller.get(), () -> loaded[0]++);
        provider.tryFetchAd();
        idle();
        // Even with a count of 2, one fetch leaves a single ad ready, because requests go out one
        // at a time.
        assertEquals(1, provider.getAdCount());
        assertEquals(1, loaded[0]);
        assertEquals(1, countStats("request"));
        assertTrue(lastStat().contains("\"browse_type\":\"immersive\""));

        TtAdItemData first = provider.popAd();
        // With a count of 2 and one pop the ratio is 0.5. The provider built with a count of 0
        // below reports Float.MAX_VALUE.
        assertEquals(0.5f, provider.getPopCountDividRatio(), 0f);
        // The pop started a refetch. Idling lets it land, so one ad is ready again and the load
        // callback has run a second time.
        idle();
        assertEquals(1, provider.getAdCount());
        assertEquals(2, loaded[0]);

        TtAdItemData second = provider.popAd();
        // Destroying the activity must release both ads already handed out, not only the one still
        // queued.
        controller.pause().stop().destroy();
        assertNull(first.mInternalAd.getExpressAdView());
        assertNull(second.mInternalAd.getExpressAdView());

        // A count of 0 switches the provider off: popAd gives null, and a null load callback is
        // accepted by init.
        TTAd off = new TTAd(0, "video");
        off.init(Robolectric.buildActivity(VideoImmersionActivity2.class).setup().get(), null);
        idle();
        assertNull(off.popAd());
        assertEquals(Float.MAX_VALUE, off.getPopCountDividRatio(), 0f);
    }

    @Test
    public void immersiveScreenShowsAnAdReportsShowAndClickOnceAndMovesOnWhenItsVideoEnds() {
        VideoImmersionActivity2 activity = Robolectric.buildActivity(VideoImmersionActivity2.class).setup().get();
        idle();
        FrameLayout container = activity.findViewById(R.id.ad_container);
        VideoView adView = (VideoView) container.getChildAt(0);
        adView.performClick();
        // Two clicks on the same ad still produce a single click event.
        adView.performClick();
        assertEquals(1, countStats("show"));
        assertEquals(1, countStats("click"));
        assertTrue(lastStat().contains("\"pos\":0"));

        // Ending the ad's video replaces the view in the container, and the new ad records a
        // second show.
        shadowOf(adView).getOnCompletionListener().onCompletion(null);
        assertNotSame(adView, container.getChildAt(0));
        assertEquals(2, countStats("show"));
    }
}
