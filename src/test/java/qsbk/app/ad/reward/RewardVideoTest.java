/*
 * Drives rewarded video ads end to end from a web page. The page calls the rewardVideo plugin
 * through the JavaScript bridge, and the ad appears in a dialog. Closing that dialog after the
 * video has ended makes a claim, which the test backend stores under "reward_videos", and the page
 * is then told "closed". Helpers log in a user whom the backend knows by token, open the page, ask
 * for an ad and play a video to its end. The tests cover an early close, an expired ad, an ad
 * shown twice, a guest user and a caller that is not a web page.
 */
package qsbk.app.ad.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import qsbk.app.activity.SimpleWebActivity;
import qsbk.app.business.cafe.plugin.RewardVideoPlugin;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.startForApp();
        // Removing the key lets tests use has("reward_videos") to tell whether any claim arrived
        // during this test.
        backend.state.remove("reward_videos");
    }

    /**
     * Sets the same user in three places: the app's user provider, the stored login token, and the
     * backend's users map under that token. This is why the claim's user_id later reads "42".
     */
    private void login() throws Exception {
        User user = new User();
        user.id = 42;
        AppUtils.getInstance().getUserInfoProvider().setUser(user);
        PreferenceUtils.instance().putString("login_token", "reward-token");
        backend.state.getJSONObject("users").put("reward-token", new JSONObject().put("id", 42));
    }

    private static WebView webOf(SimpleWebActivity page) {
        // The page's web view is the first child of the activity's content root.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Opens the page and lets it ask for a rewarded video of type "sign"; returns the page's web view. */
    private static WebView pageAsksForAd(SimpleWebActivity page) {
        WebView web = webOf(page);
        ((SimpleWebActivity.Bridge) shadowOf(web).getJavascriptInterface(SimpleWebActivity.JS_BRIDGE))
                .call(RewardVideoPlugin.NAME, "loadAndShowAd", "{\"type\":\"sign\"}", "7");
        return web;
    }

    private static SimpleWebActivity openPage() {
        return Robolectric.buildActivity(SimpleWebActivity.class, new Intent().putExtra(SimpleWebActivity.EXTRA_URL, "http://127.0.0.1/mission")).setup().get();
    }

    /** Plays the shown ad's video to its end. */
    private static void watchToTheEnd(Dialog ad) {
        // The ad dialog's video view is the first child of the dialog's content root.
        VideoView video = (VideoView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    /** A listener that adds each answer to states. */
    private static RewardVideoPlugin.RewardVideoLoadAndShowListener recordInto(List<State> states) {
        // Records onSuccess as State.SUCCESS and each failure as its own state, in call order, so
        // a test can compare the whole list at once.
        return new RewardVideoPlugin.RewardVideoLoadAndShowListener() {
            @Override
            public void onSuccess() {
                states.add(State.SUCCESS);
            }

            @Override
            public void onFailure(State state) {
                states.add(state);
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedInUserSeesTheVideoAndOnCloseIsRewardedOnceAndThePageIsTold() throws Exception {
        login();
        WebView web = pageAsksForAd(openPage());
        idle();
        // The success reply reaches the page as soon as the ad has loaded and shown, before the
        // video has been watched.
        assertEquals("window.qsbkWeb && qsbkWeb.onResponse(\"7\",{\"result\":\"success\"})", shadowOf(web).getLastEvaluatedJavascript());

        watchToTheEnd(ShadowDialog.getLatestDialog());
        // Closing after the end starts the claim and the "closed" request to the page. Both arrive
        // later, hence the wait.
        ShadowDialog.getLatestDialog().dismiss();
        Backend.waitFor(() -> shadowOf(web).getLastEvaluatedJavascript().contains("onRequest"));
        assertEquals("window.qsbkWeb && qsbkWeb.onRequest({\"plugin\":\"rewardVideo\",\"action\":\"closed\"})", shadowOf(web).getLastEvaluatedJavascript());
        JSONObject rewards = backend.state.getJSONObject("reward_videos");
        assertEquals(1, rewards.length());
        JSONObject reward = rewards.getJSONObject(rewards.keys().next());
        assertEquals("42", reward.getString("user_id"));
        assertEquals(150, reward.getInt("reward_amount"));
        assertEquals("QbCoin", reward.getString("reward_name"));
        assertEquals("sign", reward.getString("unit_type"));
        // The backend stores each claim under a key of 24 characters.
        assertEquals(24, rewards.keys().next().length());
    }

    @Test
    public void closingEitherAdBeforeItsEndClaimsNothing() throws Exception {
        login();
        SimpleWebActivity page = openPage();
        pageAsksForAd(page);
        idle();
        // The page's ad is closed before its video ends.
        ShadowDialog.getLatestDialog().dismiss();

        // A TT helper is then driven directly with a listener and no page.
        TTRewardVideoHelper tt = new TTRewardVideoHelper();
        tt.init(page);
        List<State> states = new ArrayList<>();
        RewardVideoPlugin.RewardVideoLoadAndShowListener listener = recordInto(states);
        tt.loadAndShowAD(page, "sign", listener);
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        // A second load follows the early close, and both loads report success.
        tt.loadAndShowAD(page, "sign", listener);
        idle();
        assertEquals(List.of(State.SUCCESS, State.SUCCESS), states);
        // Only this second TT ad is watched to its end.
        watchToTheEnd(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        Backend.waitFor(() -> backend.state.has("reward_videos"));
        // The pause gives any further claim time to reach the backend, so a count of 1 shows that
        // the early closes claimed nothing.
        Thread.sleep(200);
        JSONObject rewards = backend.state.getJSONObject("reward_videos");
        assertEquals(1, rewards.length());
        // The single claim carries the TT helper's POS_ID, so it came from the TT ad that was
        // watched to the end.
        assertEquals(TTRewardVideoHelper.POS_ID, rewards.getJSONObject(rewards.keys().next()).getString("unit_id"));
    }

    @Test
    public void anExpiredOrAlreadyShownAdFailsWithItsState() throws Exception {
        WebView web = pageAsksForAd(openPage());
        // Here 31 minutes pass between loading and showing. The page gets ERR_EXPIRE and no dialog
        // is ever shown.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        idle();
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"state\":\"ERR_EXPIRE\""));
        assertNull(ShadowDialog.getLatestDialog());

        List<State> states = new ArrayList<>();
        RewardVideoPlugin.RewardVideoLoadAndShowListener listener = recordInto(states);
        GDTRewardVideoHelper helper = new GDTRewardVideoHelper();
        helper.loadAndShowAD(openPage(), "sign", listener);
        idle();
        // The private ad object is read by reflection so that the same ad can be loaded again. Its
        // second showing reports ERR_SHOWN after the first SUCCESS.
        Field ad = GDTRewardVideoHelper.class.getDeclaredField("rewardVideoAD");
        ad.setAccessible(true);
        ((com.qq.e.ads.rewardvideo.RewardVideoAD) ad.get(helper)).loadAD();
        idle();
        assertEquals(List.of(State.SUCCESS, State.ERR_SHOWN), states);
    }

    @Test
    public void aGuestGetsNoClaimAndOutsideAWebPageNothingHappens() throws Exception {
        // No login happens in this test, so the ad is watched by a guest.
        WebView web = pageAsksForAd(openPage());
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        watchToTheEnd(ad);
        ad.dismiss();
        idle();
        // A guest who watches to the end gets no "closed" message and the backend records no
        // claim.
        assertFalse(shadowOf(web).getLastEvaluatedJavascript().contains("closed"));
        assertFalse(backend.state.has("reward_videos"));

        List<State> states = new ArrayList<>();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity is not a web page: the listener is never called and the latest dialog
        // is still the earlier one.
        RewardVideoManager.INSTANCE.loadAndShowAd(other, "sign", recordInto(states));
        idle();
        assertTrue(states.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog() == ad);
    }
}
