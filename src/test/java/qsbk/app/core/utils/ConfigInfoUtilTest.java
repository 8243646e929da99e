/*
 * Has ConfigInfoUtil fetch the config from the Backend, waits for its update callback, then checks
 * that gift, effect, enter-animation, bitrate and template lookups answer from the loaded data.
 */
package qsbk.app.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ConfigInfoUtilTest {

    @Test
    public void updateLoadsTheConfigThatLookupsAnswerFrom() throws Exception {
        Backend backend = Backend.startForApp();
        boolean[] updated = {false};
        ConfigInfoUtil config = ConfigInfoUtil.instance();
        config.setUpdateConfigCallback(() -> updated[0] = true);
        config.updateConfigInfo(true);
        Backend.waitFor(() -> updated[0]);
        // The callback is cleared so that later uses of this shared singleton do not write into
        // this test's array.
        config.setUpdateConfigCallback(null);

        assertEquals(3, config.getChatEffectInfo().get(0).id);
        assertEquals(backend.url() + "/static/gift/2.png", config.getGiftUrlById(2));
        // The config has no gift 9, so the lookup returns null rather than throwing.
        assertNull(config.getGiftDataById(9));
        assertEquals("s", config.getEnterAnimById(7).vt);
        assertEquals(540, config.getBitrateWidth("b", 0));
        assertEquals(720, config.getBitrateHeight("c", 720));
        assertEquals(backend.url() + "/static/market/7.webp", ConfigInfoUtil.templateReplace("webp", "7"));
        // A template name the config does not know returns the value unchanged.
        assertEquals("7", ConfigInfoUtil.templateReplace("none", "7"));
    }
}
