/*
 * Exercises the ARouter gate on one-to-one routes, and the paths that lead through it, against the
 * Backend stub. go() builds a postcard with from=personal and optional OneVsOne data, navigates
 * from a bare Activity, and waits for the NavCallback to report arrival or interruption. When a
 * route arrives, its screen is started on that activity. When the gate refuses and opens a screen,
 * it starts that screen on the application context, which opened() reads. start() clears the user
 * and the stored room id before each test, and tests that change them or the stub's state reset
 * them in finally blocks.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;

import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import qsbk.app.core.arouter.InnerRedirectService;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.GenderPickerActivity;

/**
 * The one-to-one route gate, the call started from a user card, and the inner redirect service.
 */
@RunWith(RobolectricTestRunner.class)
public class OneVsOneRouteTest {
    private Backend backend;
    private Activity activity;
    /**
     * Written by the NavCallback and read by the wait in go(). Both fields are reset at the start
     * of each go() call, so a result left from an earlier navigation cannot end the wait early.
     */
    private String interrupted;
    private boolean arrived;

    @Before
    public void start() throws Exception {
        backend = Backend.startForApp();
        AppUtils.getInstance().getUserInfoProvider().setUser(null);
        // Clears any room id a previous test stored, so the gate does not treat the user as an
        // anchor on air.
        OneVsOneHelper.updateRoomId(0);
        // A plain Activity as the navigation context; its shadow records the screens that arrived
        // routes start.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Gender defaults to "M" so the gate's gender check passes unless a test clears it.
     */
    private static User user(long id, long originId) {
        User user = new User();
        user.gender = "M";
        user.id = id;
        user.origin = 1;
        user.origin_id = originId;
        return user;
    }

    private void login(User user) {
        AppUtils.getInstance().getUserInfoProvider().setUser(user);
        // The token is derived from origin_id; user(101, 1001) stores "token1001".
        PreferenceUtils.instance().putString("login_token", "token" + user.origin_id);
    }

    /**
     * Only the anchor's origin_id is set, and the user id is 0.
     */
    private static OneVsOne ovo(long anchorOriginId) {
        OneVsOne ovo = new OneVsOne();
        ovo.author = user(0, anchorOriginId);
        return ovo;
    }

    /** Navigates and waits until the gate has let the route through (the started screen) or stopped it. */
    private Intent go(String path, OneVsOne ovo) throws Exception {
        interrupted = null;
        arrived = false;
        Postcard postcard = ARouter.getInstance().build(path).withString("from", "personal");
        if (ovo != null) postcard.withSerializable("data", ovo);
        postcard.navigation(activity, new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                arrived = true;
            }

            @Override
            public void onInterrupt(Postcard postcard) {
                // The gate's reason travels as a Throwable in the postcard tag. String.valueOf
                // turns a null message into "null", which still ends the wait.
                interrupted = String.valueOf(((Throwable) postcard.getTag()).getMessage());
            }
        });
        Backend.waitFor(() -> interrupted != null || arrived);
        // Interrupted routes return null, so callers assert on the reason instead.
        return arrived ? shadowOf(activity).getNextStartedActivity() : null;
    }

    /** The next screen started (the gate's refusals open theirs on the app's context). */
    private static Intent opened(Class<?> screen) throws Exception {
        // Refusal screens may start after an asynchronous request, so this waits before reading.
        Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void callFromAUserCardPassesTheGateWithTheQueriedAnchor() throws Exception {
        login(user(101, 1001));
        // The card's user (201/2001) is the anchor being called.
        OneVsOneHelper.toLaunchOneVsOneCall(activity, user(201, 2001), "personal");
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneVsOneUserActivity.class.getName(), call.getComponent().getClassName());
        // Price 30 comes from the stub's call-validity response, not from the card user.
        assertEquals(30, ((OneVsOne) call.getSerializableExtra("data")).price);
        // The validity query names the anchor by origin_id.
        assertEquals("2001", backend.last(qsbk.app.core.net.UrlConstants.ONE_VS_ONE_CALL_VALID).param("query_source_id"));
    }

    @Test
    public void gateStopsGuestsAndSendsUsersWithoutGenderToThePickerWhichTakesThemOn() throws Exception {
        // With no user, the gate refuses with its no-login message.
        assertNull(go("/ovo/detail", ovo(2001)));
        assertEquals("无登录用户信息", interrupted);

        User noGender = user(101, 1001);
        noGender.gender = null;
        login(noGender);
        // No data is passed here, yet the refusal is about gender, so the gender check runs before
        // the anchor is needed.
        assertNull(go("/ovo/detail", null));
        assertEquals("没有设置性别", interrupted);
        // The picker receives the refused path as next, so it can resume the route once a gender
        // is chosen.
        assertEquals("/ovo/detail", opened(GenderPickerActivity.class).getStringExtra("next"));

        // the server has no gender for this user either: once picked, the call goes on
        login(user(3001, 3001));
        // This refusal returns null, but the picker it opens then carries the call on.
        assertNull(go("/ovo/detail", ovo(2001)));
        ActivityController<GenderPickerActivity> picker = Robolectric.buildActivity(GenderPickerActivity.class,
                opened(GenderPickerActivity.class)).setup();
        try {
            picker.get().findViewById(R.id.btn_female).performClick();
            // The resumed call keeps the original anchor, 2001.
            Intent call = opened(OneVsOneUserActivity.class);
            assertEquals(2001, ((OneVsOne) call.getSerializableExtra("data")).author.origin_id);
            assertTrue(picker.get().isFinishing());
            // The picked gender is written to the local user as "F".
            assertEquals("F", AppUtils.getInstance().getUserInfoProvider().getUser().gender);
        } finally {
            // The pick is stored in the stub's users list, so the gender is removed again for
            // origin_id 3001 to keep the seed without one.
            JSONArray users = backend.state.getJSONObject("ovo").getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).optLong("origin_id") == 3001) users.getJSONObject(i).remove("gender");
            }
            picker.pause().stop().destroy();
        }
    }

    @Test
    public void gateSendsOnlineAnchorsToTheirOwnScreenUnlessTheyLackThePrivilege() throws Exception {
        JSONObject mia = backend.state.getJSONObject("ovo").getJSONArray("anchors").getJSONObject(1);
        login(user(202, 2002));
        // A nonzero room id plus online=true on the stub's second anchor entry makes the gate send
        // the logged-in user to the anchor screen, even though the target is anchor 2001.
        OneVsOneHelper.updateRoomId(12002);
        mia.put("online", true);
        try {
            Intent own = go("/ovo/detail", ovo(2001));
            assertEquals(OneVsOneAnchorActivity.class.getName(), own.getComponent().getClassName());

            // With privilege 0, the same route is refused and the privilege page opens showing the
            // tips string.
            mia.put("privilege", 0);
            assertNull(go("/ovo/detail", ovo(2001)));
            ActivityController<OneVsOnePrivilegeActivity> page = Robolectric.buildActivity(OneVsOnePrivilegeActivity.class,
                    opened(OneVsOnePrivilegeActivity.class)).setup();
            assertEquals(page.get().getString(R.string.live_one_vs_one_privilege_tips),
                    ((TextView) page.get().findViewById(R.id.tv_content)).getText().toString());
            page.pause().stop().destroy();
        } finally {
            // Room id, online flag and privilege are all reset even if an assertion above fails.
            OneVsOneHelper.updateRoomId(0);
            mia.remove("online");
            mia.remove("privilege");
        }
    }

    @Test
    public void gateShowsOtherRefusals() throws Exception {
        login(user(101, 1001));
        // Anchor 2002 is offline in the seed. The same message is both the interrupt reason and
        // the latest toast.
        assertNull(go("/ovo/detail", ovo(2002)));
        assertEquals("对方不在线", interrupted);
        assertEquals("对方不在线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void innerRedirectOpensThePageOfItsJumpType() throws Exception {
        // The service is looked up by its route path and cast to the interface.
        InnerRedirectService service = (InnerRedirectService) ARouter.getInstance().build("/lremix/service/inner/redirect").navigation();
        service.innerRedirect(16, "2002");
        service.innerRedirect(6, "2001");
        // Two jump types are requested, but only one screen start is expected on this activity.
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(qsbk.app.live.ui.LivePullActivity.class.getName(), room.getComponent().getClassName());
        User anchor = ((qsbk.app.core.model.CommonVideo) room.getSerializableExtra("data")).author;
        // The started live room carries anchor origin_id 2001 with origin 2, read as "2001/2".
        assertEquals("2001/2", anchor.origin_id + "/" + anchor.origin);
        // Nothing else was started on this activity after the live room.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
