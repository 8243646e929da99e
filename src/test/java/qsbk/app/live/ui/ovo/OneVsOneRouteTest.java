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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import qsbk.app.AppUserInfoProvider;
import qsbk.app.core.arouter.InnerRedirectService;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * The one-to-one route gate, the call started from a user card, and the inner redirect service.
 */
@RunWith(RobolectricTestRunner.class)
public class OneVsOneRouteTest {
    private Backend backend;
    private Activity activity;
    private String interrupted;

    @Before
    public void start() throws Exception {
        backend = Backend.startForApp();
        AppUtils.getInstance().getUserInfoProvider().setUser(null);
        OneVsOneHelper.updateRoomId(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a route that is not registered (gender picker, privilege page) is then told in a toast
        debuggable(true);
    }

    @After
    public void stop() throws Exception {
        debuggable(false);
    }

    private static Field router(String name) throws Exception {
        Field field = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void debuggable(boolean on) throws Exception {
        router("debuggable").set(null, on);
    }

    private static User user(long id, long originId) {
        User user = new User();
        user.id = id;
        user.origin = 1;
        user.origin_id = originId;
        return user;
    }

    private void login(User user) {
        AppUtils.getInstance().getUserInfoProvider().setUser(user);
        PreferenceUtils.instance().putString("login_token", "token" + user.origin_id);
    }

    private static OneVsOne ovo(long anchorOriginId) {
        OneVsOne ovo = new OneVsOne();
        ovo.author = user(0, anchorOriginId);
        return ovo;
    }

    /** Navigates and waits until the gate has let the route through (the started screen) or stopped it. */
    private Intent go(String path, OneVsOne ovo) throws Exception {
        interrupted = null;
        Postcard postcard = ARouter.getInstance().build(path).withString("from", "personal");
        if (ovo != null) postcard.withSerializable("data", ovo);
        postcard.navigation(activity, new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
            }

            @Override
            public void onInterrupt(Postcard postcard) {
                interrupted = String.valueOf(((Throwable) postcard.getTag()).getMessage());
            }
        });
        Backend.waitFor(() -> interrupted != null || shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void waitForToast(String part) throws Exception {
        Backend.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part));
    }

    @Test
    public void callFromAUserCardPassesTheGateWithTheQueriedAnchor() throws Exception {
        login(user(101, 1001));
        OneVsOneHelper.toLaunchOneVsOneCall(activity, user(201, 2001), "personal");
        Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneVsOneUserActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(30, ((OneVsOne) call.getSerializableExtra("data")).price);
        assertEquals("2001", backend.last(qsbk.app.core.net.UrlConstants.ONE_VS_ONE_CALL_VALID).param("query_source_id"));
    }

    @Test
    public void gateStopsGuestsAndUsersWithoutGender() throws Exception {
        assertNull(go("/ovo/detail", ovo(2001)));
        assertEquals("无登录用户信息", interrupted);

        login(user(0, 0));
        assertNull(go("/ovo/detail", null));
        assertEquals("没有设置性别", interrupted);
        waitForToast("/live/gender/picker");

        // known to the app, but the server has no gender for this user
        login(user(3001, 3001));
        assertNull(go("/ovo/detail", ovo(2001)));
        waitForToast("/live/gender/picker");
    }

    @Test
    public void gateSendsOnlineAnchorsToTheirOwnScreenUnlessTheyLackThePrivilege() throws Exception {
        JSONObject mia = backend.state.getJSONObject("ovo").getJSONArray("anchors").getJSONObject(1);
        login(user(202, 2002));
        OneVsOneHelper.updateRoomId(12002);
        mia.put("online", true);
        try {
            Intent own = go("/ovo/detail", ovo(2001));
            assertEquals(OneVsOneAnchorActivity.class.getName(), own.getComponent().getClassName());

            mia.put("privilege", 0);
            assertNull(go("/ovo/detail", ovo(2001)));
            waitForToast("/ovo/privilege");
        } finally {
            OneVsOneHelper.updateRoomId(0);
            mia.remove("online");
            mia.remove("privilege");
        }
    }

    @Test
    public void gateShowsOtherRefusals() throws Exception {
        login(user(101, 1001));
        assertNull(go("/ovo/detail", ovo(2002)));
        assertEquals("对方不在线", interrupted);
        assertEquals("对方不在线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void innerRedirectOpensThePageOfItsJumpType() throws Exception {
        List<String> opened = new ArrayList<>();
        AppUtils.getInstance().setUserInfoProvider(new AppUserInfoProvider() {
            @Override
            public void toLive(Activity from, String anchorId, long origin) {
                opened.add(anchorId + "/" + origin + (from == activity ? " from the shown screen" : ""));
            }
        });
        InnerRedirectService service = (InnerRedirectService) ARouter.getInstance().build("/lremix/service/inner/redirect").navigation();
        service.innerRedirect(6, "2001");
        service.innerRedirect(16, "2002");
        assertEquals(List.of("2001/2 from the shown screen"), opened);
    }
}
