/*
 * Drives uploads against the in-process Backend and checks what reaches storage and what reaches
 * the listener. A picture submitted through PictureGetHelper is scaled, re-encoded as JPEG and
 * stored under a key that carries the user id. UploadManager tasks that fail report through
 * onFailed with a code and a message. setUp registers the token "upload-token" for user 7 in the
 * backend, and signIn stores that same token on the app side, so that requests and backend state
 * match. Uploads finish on another thread, so the tests poll with Backend.waitFor on the sizes of
 * the lists the listeners fill.
 */
package qsbk.app.core.net.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.UploadEndpoints;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.PictureGetHelper;
import qsbk.app.core.utils.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadManagerTest {
    /**
     * Restarted by setUp before each test; its state JSON holds the users, tokens and stored
     * uploads that the tests read back.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.startForApp();
        // A fresh state may have no "users" object, and getJSONObject would throw on it, so one is
        // created before the token entry is added.
        if (!backend.state.has("users")) backend.state.put("users", new JSONObject());
        backend.state.getJSONObject("users").put("upload-token", new JSONObject().put("id", 7));
    }

    /**
     * Stores the token and user 7 on the app side, matching the backend entry that setUp creates,
     * so the upload request carries user id 7 and token "upload-token".
     */
    private static void signIn() {
        User user = new User();
        user.id = 7;
        user.name = "Ann";
        PreferenceUtils.instance().putString("login_token", "upload-token");
        AppUtils.getInstance().getUserInfoProvider().setUser(user);
    }

    /** Records what the listener gets: "ok" and the response, or the code and message. */
    private static UploadListener recorder(List<Object> got) {
        // Each callback adds exactly two entries, so a list size of 2 means one callback has
        // arrived, whichever kind it was.
        return new UploadListener() {
            @Override
            public void onFailed(int code, String message) {
                got.add(code);
                got.add(message);
            }

            @Override
            public void onSuccess(JSONObject response) {
                got.add("ok");
                got.add(response);
            }
        };
    }

    @Test
    public void imageIsCompressedAndUploadedWithTheTokenFromTheRequest() throws Exception {
        signIn();
        // The bitmap is 2000 x 1000, wider than the 1280 the stored JPEG is expected to have, so
        // the upload path has to scale it down.
        File png = new File(AppUtils.getInstance().getAppContext().getCacheDir(), "big.png");
        Bitmap bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> got = new ArrayList<>();
        // as the cover screens send a picture
        new PictureGetHelper(Robolectric.buildActivity(Activity.class).setup().get(), null)
                .submitPicture(UrlConstants.LIVE_COVER_UPLOAD, png.getPath(), "uploading", got::add);
        // submitPicture's callback receives one string, the stored URL, so one entry means the
        // upload has finished.
        Backend.waitFor(() -> got.size() == 1);

        // The key is the part of the URL from "cover/" onward; for user 7 it has to begin with
        // cover/7/.
        String key = got.get(0).substring(got.get(0).indexOf("cover/"));
        assertTrue(key.startsWith("cover/7/"));
        JSONObject stored = backend.state.getJSONObject("uploads").getJSONObject(key);
        // The stored hash must equal the etag of the bytes the backend actually holds, and the x:
        // fields must carry the user id and token the request sent.
        assertEquals(UploadEndpoints.etag(UploadEndpoints.FILES.get(key)), stored.getString("hash"));
        assertEquals("7", stored.getString("x:user_id"));
        assertEquals("upload-token", stored.getString("x:token"));
        byte[] jpeg = UploadEndpoints.FILES.get(key);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read, which gives the type and size
        // without decoding the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        // 2000 x 1000 scaled to a width of 1280 keeps the 2:1 ratio, which gives a height of 640.
        assertEquals(1280, options.outWidth);
        assertEquals(640, options.outHeight);
        // The temporary JPEG made while compressing has to be gone once the upload ends.
        assertFalse(new File(CachePath.getDownloadTempPath() + "temp.jpg").exists());
    }

    @Test
    public void eachFailureReachesOnFailedOnce() throws Exception {
        // This is the shared singleton, so tasks from earlier tests may have run on it before this
        // one.
        UploadManager manager = UploadManager.getInstance();
        List<Object> stalled = new ArrayList<>(), tokenless = new ArrayList<>();
        List<Object> notLoggedIn = new ArrayList<>(), rejected = new ArrayList<>();
        File file = new File(AppUtils.getInstance().getAppContext().getCacheDir(), "a.mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // ServerSocket(0) binds a free port and never answers, so the token request hangs until
        // the task's 1500 ms timeout.
        try (ServerSocket silent = new ServerSocket(0)) {
            // a token request that is never answered holds the upload thread until the task's timeout (ms)
            manager.newCall(new UploadTask().setType(UploadTask.UploadType.AUDIO).setPath(file.getPath()).timeout(1500)
                    .setUploadTokenGetBuilder(NetworkRequestBuilder.url("http://127.0.0.1:" + silent.getLocalPort() + "/token"))
                    .setUploadListener(recorder(stalled)));
            // Waiting until the manager is idle makes sure the stalled task has failed before the
            // next one is queued.
            Backend.waitFor(() -> !manager.isUploading());
            // This task has neither a token request nor a ready token, so it fails at once with
            // the "no token" message.
            manager.newCall(new UploadTask().setType(UploadTask.UploadType.AUDIO).setPath(file.getPath()).setUploadListener(recorder(tokenless)));
            Backend.waitFor(() -> tokenless.size() == 2);
        }
        assertEquals(List.of(-1, "The interceptor processing timed out."), stalled);
        assertEquals(List.of(-1, "无上传token"), tokenless);

        // With the login token removed, the token request answers "not login" and the upload never
        // starts.
        PreferenceUtils.instance().removeKey("login_token");
        manager.newCall(new UploadTask().setType(UploadTask.UploadType.AUDIO).setPath(file.getPath())
                .setUploadTokenGetBuilder(NetworkRequestBuilder.url(UrlConstants.ONE_VS_ONE_UPLOAD_COVER).method(1))
                .setUploadListener(recorder(notLoggedIn)));
        // The policy is URL-safe Base64 of a JSON scope naming the key; the backend refuses the
        // token built from it with "bad token", so nothing is stored.
        String policy = Base64.getUrlEncoder().encodeToString("{\"scope\":\"app:cover/7/x.jpg\",\"deadline\":4102444800}".getBytes());
        manager.newCall(new UploadTask().setType(UploadTask.UploadType.AUDIO).setPath(file.getPath())
                .setUploadKeyToken(new UploadToken("cover/7/x.jpg", "local:forged:" + policy)).setUploadListener(recorder(rejected)));
        // Only the last task is waited for; the test relies on the earlier task having reported by
        // then, as tasks share one upload thread.
        Backend.waitFor(() -> rejected.size() == 2);
        assertEquals(List.of(-1, "not login"), notLoggedIn);
        assertEquals(List.of(-1, "bad token"), rejected);
        assertFalse(UploadEndpoints.FILES.containsKey("cover/7/x.jpg"));
    }

    @Test
    public void tasksQueuedAfterCancelAllStillRun() throws Exception {
        // Checks that cancelAll does not stop the manager from running tasks queued after it: both
        // later tasks still reach onFailed.
        UploadManager manager = UploadManager.getInstance();
        File file = new File(AppUtils.getInstance().getAppContext().getCacheDir(), "b.mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        List<Object> first = new ArrayList<>(), second = new ArrayList<>(), third = new ArrayList<>();
        manager.newCall(new UploadTask().setType(UploadTask.UploadType.AUDIO).setPath(file.getPath()).setUploadListener(recorder(first)));
        // The first task has finished before cancelAll, so the cancel hits an idle manager.
        Backend.waitFor(() -> first.size() == 2);
        manager.cancelAll();
        manager.newCall(new UploadTask().setType(UploadTask.UploadType.AUDIO).setPath(file.getPath()).setUploadListener(recorder(second)));
        manager.newCall(new UploadTask().setType(UploadTask.UploadType.AUDIO).setPath(file.getPath()).setUploadListener(recorder(third)));
        // Waiting for the third task only is enough if tasks run in queue order, since the second
        // has then already reported.
        Backend.waitFor(() -> third.size() == 2);
        assertEquals(List.of(-1, "无上传token"), second);
        assertEquals(List.of(-1, "无上传token"), third);
    }
}
