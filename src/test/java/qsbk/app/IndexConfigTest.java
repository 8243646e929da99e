/*
 * Checks that refreshing the shared index config from the test backend fills in the values that
 * its extension readers turn into durations. The test waits until the backend's own live-notice
 * value is present before it reads two millisecond durations.
 */
package qsbk.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import qsbk.app.extensions.CommonExtKt;

@RunWith(RobolectricTestRunner.class)
public class IndexConfigTest {

    @Test
    public void updateLoadsTheIndexConfigThatItsReadersUse() throws Exception {
        Backend.startForApp();
        IndexConfig config = QsbkApp.indexConfig();
        config.update();
        // the start-up load may have answered from elsewhere first: wait for this backend's value
        Backend.waitFor(() -> config.has("liveNoticeConfig")
                && config.optJSONObject("liveNoticeConfig").optInt("tabShowLiveDuration") == 45);
        // The backend's tabShowLiveDuration of 45 is read back as 45000, so this reader converts
        // seconds to milliseconds (45 × 1000).
        assertEquals(45000L, CommonExtKt.extGetLivingAnchorShowDuration(config));
        assertEquals(10800000L, CommonExtKt.extGetLiveTabJumpInterval(config));
    }
}
