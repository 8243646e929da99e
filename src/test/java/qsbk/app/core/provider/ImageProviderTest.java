/*
 * Loads images through the app's ImageProvider from the Backend's static files. The asynchronous
 * getCacheBitmap delivers either an ARGB_8888 bitmap or a fail call. The synchronous overload
 * answers from the memory cache until clearMemoryCaches empties it. A JPEG thumbnail taken from
 * the backend's live list decodes to a 16-pixel-wide bitmap. WebP and blur loads set a controller
 * on a SimpleDraweeView and leave a plain ImageView without a drawable.
 */
package qsbk.app.core.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import qsbk.app.core.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProviderTest {

    @Test
    public void cachedBitmapIsAnArgbCopyOrAFailureAndLeavesWithTheMemoryCache() throws Exception {
        Backend backend = Backend.startForApp();
        // A copy-on-write list, because the callbacks may add entries from other threads while the
        // loop below reads the size.
        List<Object> got = new CopyOnWriteArrayList<>();
        ImageProvider images = AppUtils.getInstance().getImageProvider();
        ImageProvider.BitmapCallback callback = new ImageProvider.BitmapCallback() {
            @Override
            public void call(Bitmap bitmap) {
                got.add(bitmap);
            }

            @Override
            public void fail() {
                got.add("fail");
            }
        };
        images.getCacheBitmap(AppUtils.getInstance().getAppContext(), backend.url() + "/static/noble/1.png", callback);
        // The backend serves no none.png, so this request must end in exactly one fail.
        images.getCacheBitmap(AppUtils.getInstance().getAppContext(), backend.url() + "/static/none.png", callback);
        // At most 3000 turns of about 10 ms each, roughly 30 s; the main looper is run on each
        // turn because the callbacks are posted to it.
        for (int i = 0; i < 3000 && got.size() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(got.contains("fail"));
        // The two callbacks may arrive in either order, so the bitmap is whichever entry is not
        // "fail".
        Bitmap bitmap = (Bitmap) got.get(got.indexOf("fail") == 0 ? 1 : 0);
        assertEquals(16, bitmap.getWidth());
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        String url = backend.url() + "/static/noble/1.png";
        // The synchronous overload finds the 16-pixel-high bitmap that the asynchronous load put
        // in the memory cache.
        assertEquals(16, images.getCacheBitmap(AppUtils.getInstance().getAppContext(), url).getHeight());
        images.clearMemoryCaches();
        // Once the memory cache is cleared, the synchronous overload returns null for the same
        // URL.
        assertNull(images.getCacheBitmap(AppUtils.getInstance().getAppContext(), url));
    }

    @Test
    public void aJpegCoverOfTheLiveListDecodes() throws Exception {
        Backend backend = Backend.startForApp();
        List<Bitmap> got = new CopyOnWriteArrayList<>();
        AppUtils.getInstance().getImageProvider().getCacheBitmap(AppUtils.getInstance().getAppContext(),
                backend.state.getJSONArray("lives").getJSONObject(0).getString("thumbnail_url").replace("$server", backend.url()), new ImageProvider.BitmapCallback() {
                    @Override
                    public void call(Bitmap bitmap) {
                        got.add(bitmap);
                    }

                    @Override
                    public void fail() {
                    }
                });
        Backend.waitFor(() -> !got.isEmpty());
        assertEquals(16, got.get(0).getWidth());
    }

    @Test
    public void webpAndBlurLoadsGoToDraweeViewsOnly() {
        Context context = AppUtils.getInstance().getAppContext();
        ImageProvider images = AppUtils.getInstance().getImageProvider();
        SimpleDraweeView webp = new SimpleDraweeView(context), blur = new SimpleDraweeView(context);
        ImageView plain = new ImageView(context);
        images.loadWebpImage(webp, "http://127.0.0.1/a.webp");
        images.loadWebpImage(plain, "http://127.0.0.1/a.webp");
        images.loadBlurImage(blur, "http://127.0.0.1/a.jpg", 5, 10);
        assertNotNull(webp.getController());
        assertNotNull(blur.getController());
        // A plain ImageView is not a Drawee view, so the WebP load leaves it without a drawable.
        assertNull(plain.getDrawable());
    }
}
