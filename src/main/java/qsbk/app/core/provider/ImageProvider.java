/*
 * Wraps the Fresco image pipeline for the app. It loads images into drawee views in three ways:
 * animated, box-blurred, or forced to a static first frame. It reads decoded bitmaps either
 * asynchronously through the full pipeline or synchronously from the memory cache only, and it can
 * prefetch images into the bitmap cache. It can also copy a local file into the main disk cache
 * under the key a request for a URL would use. The only state is a decode-options object built
 * lazily and reused, and every method assumes Fresco has been initialized.
 */
package qsbk.app.core.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageProvider{

    /**
     * Built on the first loadStaticImage call and then shared by every later static request from
     * this instance.
     */
    private ImageDecodeOptions mStaticImageDecodeOptions;


    /**
     * Does nothing when url is null or the view is a plain ImageView; animated images start
     * playing as soon as the controller is attached.
     */
    public void loadWebpImage(ImageView imageView,  String url) {
        if(url != null && imageView instanceof SimpleDraweeView) {
            SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
            Uri uri =  Uri.parse(url);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            draweeView.setController(controller);
        }
    }

    public void clearMemoryCaches(){
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    public void getCacheBitmap(final Context context , String url, final BitmapCallback callback){
        getCacheBitmap(context,ImageRequest.fromUri(url),callback);
    }

    /**
     * Runs the full pipeline (memory, disk, then network); because of CallerThreadExecutor the
     * callback runs on whichever thread delivers the result, which need not be the main thread.
     */
    public void getCacheBitmap(final Context context , ImageRequest imageRequest, final BitmapCallback callback){
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if(callback != null){
                    // The caller gets a copy because the pipeline's bitmap is only valid while the
                    // subscriber holds it. The copy stays null if the source is null or recycled,
                    // or if copy throws (for example out of memory), and call still receives that
                    // null.
                    Bitmap copyBitmap = null;
                    try {
                        if(bitmap != null && !bitmap.isRecycled()){
                            copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                        }
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                    callback.call(copyBitmap);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if(callback != null){
                    callback.fail();
                }
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Synchronous and memory-cache only, so it never waits on disk or network. On a miss it
     * returns null and starts a prefetch, so a later call for the same url can hit.
     */
    public Bitmap getCacheBitmap(Context context,String url){
        Bitmap bitmap = null;
        try{
            ImageRequest request = ImageRequest.fromUri(url);
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    Fresco.getImagePipeline().fetchImageFromBitmapCache(request, context);
            try {
                // getResult hands back a reference owned by this method, which is why it is closed
                // in the finally below.
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                if (imageReference != null) {
                    try {
                        CloseableImage image = imageReference.get();
                        if (image instanceof CloseableBitmap) {
                            bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // The copy is taken before the reference is closed at 108, so the
                                // returned bitmap outlives the cache entry.
                                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                            }
                        }
                    } finally {
                        CloseableReference.closeSafely(imageReference);
                    }

                }else {
                    prefetchToBitmapCache(context,request);
                }
            } finally {
                // Releases the data source's own hold; this runs even when the reference was null.
                dataSource.close();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return bitmap;
    }

    public void prefetchToBitmapCache(Context context,String url){
        // Null or empty urls are ignored rather than turned into a request.
        if(!TextUtils.isEmpty(url)) {
            ImageRequest request = ImageRequest.fromUri(url);
            prefetchToBitmapCache(context, request);
        }
    }

    public void prefetchToBitmapCache(Context context,ImageRequest request){
        // Decodes into the memory cache without displaying, which gives the synchronous
        // getCacheBitmap something to find later.
        Fresco.getImagePipeline().prefetchToBitmapCache(request,context);
    }

    /**
     * iterations and blurRadius are handed unchanged to IterativeBoxBlurPostProcessor. Errors such
     * as a null url are only logged.
     */
    public void loadBlurImage(SimpleDraweeView imageView, String url, int iterations, int blurRadius){
        // Passing the old controller lets the builder reuse it instead of building a fresh one for
        // each blur load.
        try {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(iterations, blurRadius))
                    .build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.getController());
            DraweeController controller = controllerBuilder.setImageRequest(request)
                    .build();
            imageView.setController(controller);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Animated sources such as GIF or animated WebP show only their first frame; a null url clears
     * the view.
     */
    public void loadStaticImage(SimpleDraweeView draweeView, String inputUrl){
        if(mStaticImageDecodeOptions == null) {
            mStaticImageDecodeOptions = new ImageDecodeOptionsBuilder().setForceStaticImage(true).build();
        }
        if(inputUrl != null) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(inputUrl))
                    .setImageDecodeOptions(mStaticImageDecodeOptions)
                    .build();
            draweeView.setImageRequest(request);
        }else {
            draweeView.setImageURI((String) null);
        }
    }


    /**
     * Stores a local file as the disk-cache entry for picUrl, so later loads of picUrl read the
     * file instead of the network. Nothing happens when either string is empty or the file does
     * not exist.
     */
    public void insertToFileCache(final Context context, String picUrl, String filePath) {

        if(!TextUtils.isEmpty(picUrl) && !TextUtils.isEmpty(filePath)) {

            final File file = new File(filePath);

            if (!file.exists()) {
                return;
            }

            final ImageRequest imageRequest = ImageRequest.fromUri(picUrl);
            if (imageRequest == null) {
                return;
            }
            // The key must be derived exactly as the pipeline derives it for picUrl requests,
            // otherwise the inserted entry would never be looked up.
            final CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, context);
            final FileCache mainFileCache = ImagePipelineFactory.getInstance().getMainFileCache();

            try {
                mainFileCache.insert(key, new WriterCallback() {
                    @Override
                    public void write(OutputStream outputStream) throws IOException {
                        InputStream inputStream = new FileInputStream(file);
                        try {
                            byte[] buf = new byte[2048];
                            int len;
                            // Copies in 2 KB chunks until read reports end of stream with -1.
                            while ((len = inputStream.read(buf)) > -1) {
                                outputStream.write(buf, 0, len);
                            }
                            outputStream.flush();
                            // Starts decoding into the bitmap cache once all the bytes have been
                            // written and flushed.
                            prefetchToBitmapCache(context, imageRequest);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // rethrown so the cache drops the partial entry
                            throw e;
                        }finally {
                            outputStream.close();
                            inputStream.close();
                        }
                    }
                });
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the result of the asynchronous getCacheBitmap; call may be passed null when no
     * usable copy could be made.
     */
    public interface BitmapCallback{
        void call(Bitmap bitmap);
        void fail();
    }
}
