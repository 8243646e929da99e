/*
 * Starts MainActivity against the Backend and checks the data its start loads. The first test
 * covers the gift resource sync, where files are downloaded, MD5-checked and stored so that
 * GiftResHelper finds them by id, with frames stored encoded. The second test covers the noble
 * ranks, medals and the signed-in user's noble status, as read through NobleUtil and the saved
 * user. Both tests drive the main looper with await, which also advances its clock so that delayed
 * retries run.
 */
package qsbk.app.core.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.Backend;
import qsbk.app.activity.MainActivity;
import qsbk.app.core.model.User;

/**
 * What the home screen starts: the gift resource sync after the live config, and the noble info.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeCoreDataTest {

    /** Runs the main looper, its clock half a second on each turn, so that rescheduled checks come due too. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 3000 turns; each one advances the main looper's clock by 500 ms and sleeps 10 ms
        // so background download threads can make progress.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
    }

    @Test
    public void giftResourcesOfTheConfigAreDownloadedAndFoundAfterwards() throws Exception {
        Backend backend = Backend.startForApp();
        // the host reports no free space unless told; okdownload checks it before writing
        ShadowStatFs.registerStats(CachePath.getRootPath(), 1 << 20, 1 << 20, 1 << 20);
        List<String> synced = new CopyOnWriteArrayList<>();
        GiftResSync.GiftResSyncListener listener = synced::add;
        GiftResSync.setGiftResSyncListener(listener);
        // gift 3 has a second animation kind too, a file of its own
        byte[] second = "second animation".getBytes();
        backend.files.put("/static/gift/3b.mp4", second);
        // The extra "gb" entry gives a resource path with the "$static" placeholder and its MD5.
        // %032x pads with leading zeros, so a digest beginning with zero bytes still gives 32 hex
        // digits.
        backend.state.getJSONObject("config").getJSONObject("all_gift_data").getJSONObject("3").put("gb", new JSONArray().put(new JSONObject()
                .put("r", "$static/static/gift/3b.mp4").put("m", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(second))))));
        // Starting MainActivity is what triggers the config load and the gift sync; nothing here
        // calls them directly.
        Robolectric.buildActivity(MainActivity.class).setup();
        GiftResHelper helper = GiftResHelper.instance();
        // Waits until the listener has reported gift 3 and enter animation 8 and the second video
        // file is in place.
        await(() -> synced.containsAll(Arrays.asList("3", "8")) && helper.isGiftResDownloaded("videoGiftId_3"));

        assertTrue(helper.isGiftResDownloaded("videoGiftId_3"));
        assertArrayEquals(second, Files.readAllBytes(new File(helper.getGiftResPath("videoGiftId_3")).toPath()));
        assertTrue(helper.isGiftResDownloaded("giftId_3"));
        String[] frames = new File(helper.getGiftResPath("giftId_3")).list();
        Arrays.sort(frames);
        // every frame is stored encoded, the one under 100 bytes too
        assertArrayEquals(new String[]{"1.ecp", "2.ecp"}, frames);
        byte[] small = Files.readAllBytes(new File(helper.getGiftResPath("giftId_3"), "2.ecp").toPath());
        // The 40-byte frame is stored in its encoded form, so it has to differ from all zeros.
        assertEquals(40, small.length);
        assertFalse(Arrays.equals(new byte[40], small));
        assertArrayEquals(backend.files.get("/static/enter/8.mp4"), Files.readAllBytes(new File(helper.getGiftResPath("enter_8")).toPath()));
        // Every download has been moved out of the temporary folder, so the folder is empty.
        assertEquals(0, new File(CachePath.getDownloadTempPath()).list().length);
    }

    @Test
    public void nobleRanksMedalsAndTheUsersStatusAreLoaded() throws Exception {
        Backend backend = Backend.startForApp();
        // A fresh state may have no "users" object, so one is created before the token entry is
        // added.
        if (!backend.state.has("users")) backend.state.put("users", new JSONObject());
        backend.state.getJSONObject("users").put("noble-token", new JSONObject().put("id", 7));
        PreferenceUtils.instance().putString("login_token", "noble-token");
        User user = new User();
        user.id = 7;
        AppUtils.getInstance().getUserInfoProvider().setUser(user);
        Robolectric.buildActivity(MainActivity.class).setup();
        NobleUtil noble = NobleUtil.instance();
        // Waits for medal 2 to load and for the user's noble status, because the two arrive from
        // separate requests.
        await(() -> noble.getNobleMedal(2) != null && noble.getNobleStatus() != null);

        assertEquals("Knight", noble.getNobleName(1));
        assertEquals(Arrays.asList(1L, 2L), noble.getNobleLight(2));
        assertEquals(16, ((BitmapDrawable) noble.getNobleMedal(2)).getBitmap().getWidth());
        assertFalse(noble.getNobleStatus(1).active);
        User saved = AppUtils.getInstance().getUserInfoProvider().getUser();
        // The status response is written back into the saved user, which here gives nl = 2 and the
        // nvalid value checked below.
        assertEquals(2, saved.nl);
        assertEquals(1900000000L, saved.nvalid);
    }
}
