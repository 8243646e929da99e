/*
 * Checks the statistics wiring done at app launch: AppLog's configured app id, and that the crash
 * SDK holds the very same config object. It also checks that StatServiceHelper events land in
 * AppLog.EVENTS as name and parameter pairs, that setting a user updates AppLog's header info, and
 * that a hashed OAID is stored in preferences.
 */
package qsbk.app.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.apm.insight.NpthInit;
import com.bytedance.applog.AppLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.core.model.User;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.OAIDHelper;
import qsbk.app.core.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class RemixStatServiceTest {

    @Test
    public void eventsStartedAtLaunchReachAppLogByPrefixAndTypedEventsCarryTheirFields() throws Exception {
        assertEquals("189796", AppLog.sConfig.appId);
        assertTrue(NpthInit.sConfig == AppLog.sConfig);
        // Events logged during launch are cleared, so the indices below count only this test's
        // events.
        AppLog.EVENTS.clear();
        StatServiceHelper.onEvent("mobile_store_page_visit");
        StatServiceHelper.onEvent("GuideTo1V1", "userAction", "click");
        StatServiceHelper.onEvent("mobile_game_icon_click", "game_type", "stone");
        User anchor = new User();
        anchor.origin = 1;
        anchor.origin_id = 9;
        anchor.name = "Zoe";
        // The duration of 65432 is sent with room type "audio" and position 2.
        StatServiceHelper.get().onLiveRoomDurationEvent(anchor, 3, "audio", 4, 65432, "list", 2);

        // Four events are sent but three are recorded; the GuideTo1V1 event is not among them.
        assertEquals(3, AppLog.EVENTS.size());
        assertEquals("mobile_store_page_visit", AppLog.EVENTS.get(0)[0]);
        assertEquals("stone", ((JSONObject) AppLog.EVENTS.get(1)[1]).getString("game_type"));
        JSONObject duration = (JSONObject) AppLog.EVENTS.get(2)[1];
        assertEquals("mobile_live_room_time", AppLog.EVENTS.get(2)[0]);
        // The duration is divided by 1000, so 65432 becomes 65.432.
        assertEquals(65.432, duration.getDouble("watch_duration"), 0.0001);
        assertEquals("语音", duration.getString("room_type"));
        // The position is stored as the string "2".
        assertEquals("2", duration.getString("position"));

        User me = new User();
        me.id = 77;
        me.name = "Ann";
        AppUtils.getInstance().getUserInfoProvider().setUser(me);
        // Setting a user puts its id into AppLog's header as a long, and the user unique id stays
        // null.
        assertEquals(77L, AppLog.sHeaderInfo.get("qiubai_id"));
        assertNull(AppLog.sUserUniqueId);
        // The helper's device id is the one AppLog reports.
        assertEquals(AppLog.getDid(), StatServiceHelper.get().getDeviceId());

        // the OAID the SDK supplies, hashed, is kept from the start on
        String oaid = OAIDHelper.instance().getLocalOAID();
        // The stored value is 32 lowercase hex characters and equals the LOCAL_OAID preference.
        assertTrue(oaid.matches("[0-9a-f]{32}"));
        assertEquals(oaid, PreferenceUtils.instance().getString(OAIDHelper.LOCAL_OAID, null));
    }
}
