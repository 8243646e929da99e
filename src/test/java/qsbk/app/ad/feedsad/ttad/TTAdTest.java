package qsbk.app.ad.feedsad.ttad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.applog.AppLog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import qsbk.app.activity.VideoImmersionActivity2;

@RunWith(RobolectricTestRunner.class)
public class TTAdTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long countStats(String event) {
        return AppLog.EVENTS.stream().filter(e -> e[0].equals("mobile_feeds_ad_" + event)).count();
    }

    private static String lastStat() {
        return String.valueOf(AppLog.EVENTS.get(AppLog.EVENTS.size() - 1)[1]);
    }

    @Before
    public void setUp() {
        AppLog.EVENTS.clear();
    }

    @Test
    public void providerQueuesRenderedAdsOneRequestAtATimeRefetchesWhenPoppedAndDestroysAll() {
        ActivityController<VideoImmersionActivity2> controller = Robolectric.buildActivity(VideoImmersionActivity2.class).setup();
        int[] loaded = {0};
        TTAd provider = new TTAd(2, "video");
        provider.init(controller.get(), () -> loaded[0]++);
        provider.tryFetchAd();
        idle();
        assertEquals(1, provider.getAdCount());
        assertEquals(1, loaded[0]);
        assertEquals(1, countStats("request"));
        assertTrue(lastStat().contains("\"browse_type\":\"immersive\""));

        TtAdItemData first = provider.popAd();
        assertEquals(0.5f, provider.getPopCountDividRatio(), 0f);
        idle();
        assertEquals(1, provider.getAdCount());
        assertEquals(2, loaded[0]);

        TtAdItemData second = provider.popAd();
        controller.pause().stop().destroy();
        assertNull(first.mInternalAd.getExpressAdView());
        assertNull(second.mInternalAd.getExpressAdView());

        TTAd off = new TTAd(0, "video");
        off.init(Robolectric.buildActivity(VideoImmersionActivity2.class).setup().get(), null);
        idle();
        assertNull(off.popAd());
        assertEquals(Float.MAX_VALUE, off.getPopCountDividRatio(), 0f);
    }

    @Test
    public void cellShowsTheAdReportsShowAndClickOnceAndMovesOnWhenItsVideoEnds() {
        VideoImmersionActivity2 activity = Robolectric.buildActivity(VideoImmersionActivity2.class).setup().get();
        TTAd provider = new TTAd(1, "video");
        provider.init(activity, null);
        idle();
        TtAdItemData item = provider.popAd();

        int[] next = {0};
        AdTtImmersionCell cell = new AdTtImmersionCell(() -> next[0]++);
        FrameLayout feed = new FrameLayout(activity);
        activity.setContentView(feed);
        feed.addView(cell.performCreate(feed));
        cell.performUpdate(3, item);
        View adView = item.mInternalAd.getExpressAdView();
        assertSame(cell.mAdContainer, adView.getParent());
        assertEquals(View.GONE, cell.getPlayWidget().getVisibility());

        cell.onShowOnScreen(cell.getCellView());
        cell.onShowOnScreen(cell.getCellView());
        adView.performClick();
        adView.performClick();
        assertEquals(1, countStats("show"));
        assertEquals(1, countStats("click"));
        assertTrue(lastStat().contains("\"pos\":3"));

        shadowOf((VideoView) adView).getOnCompletionListener().onCompletion(null);
        assertEquals(1, next[0]);
    }
}
