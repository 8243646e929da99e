/*
 * First compression stage of the upload chain. It shrinks IMAGE tasks whose isCompress() holds and
 * stores the JPEG path in task.compressPath; other tasks pass through unchanged. Compression reads
 * the bounds first, picks a sample size from the screen size, decodes, scales so the longer side
 * is at most 1280, and writes a quality-85 JPEG to a temp file. On any error compressPath becomes
 * null and the chain still continues, so UploadTask.getPath falls back to the original file.
 */
package qsbk.app.core.net.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.utils.blur.ImageUtils;

public class UploadCompressInterceptor implements UploadInterceptor {
    private static final int IMAGE_MAX = 1280;
    @Override
    public void process(UploadTask task, UploadInterceptorCallback callback) {
        if(!task.isCompress()) {
            callback.onContinue(task);
            return;
        }

        if(task.type != UploadTask.UploadType.IMAGE) {
            callback.onContinue(task);
            return;
        }

        // A null result does not stop the chain, because getPath treats an empty compressPath as
        // absent and returns path.
        task.compressPath = compressImage(task.path);
        callback.onContinue(task);
    }

    /**
     * Every call gives the same file name, so each compression overwrites the previous temp JPEG;
     * UploadTask.setUploadResult deletes it after the upload.
     */
    public String getOutPath() {
        return CachePath.getDownloadTempPath()+"temp.jpg";
    }

    /**
     * Keeps sizes within 1280 on both sides, scaling the longer side to 1280 and keeping the
     * aspect ratio. For example, 4000x3000 gives a ratio of 1.333, so the result is 1280x960;
     * 3000x4000 gives 960x1280; a square 2000x2000 takes the else branch and gives 1280x1280.
     */
    private int[] getProperSize(int width, int height) {
        int[] result = new int[2];

        if(width <= IMAGE_MAX && height <= IMAGE_MAX) {
            result[0] = width;
            result[1] = height;
        } else {
            float ratio = width / (float) height;
            if(ratio > 1) {
                result[0] = IMAGE_MAX;
                result[1] = Math.round(IMAGE_MAX/ ratio);
            } else {
                result[1] = IMAGE_MAX;
                result[0] = Math.round(IMAGE_MAX * ratio);
            }
        }
        return result;
    }

    private String compressImage(String srcPath) {
        Bitmap bitmap = null;
        Bitmap newBitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decode: it allocates no pixels and only fills outWidth/outHeight for the
            // size calculation.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);

            int[] properSize = getProperSize(options.outWidth, options.outHeight);

            options.inJustDecodeBounds = false;
            // Subsampling lowers decode memory. The target size was already taken from the full
            // dimensions, so createScaledBitmap still produces properSize whatever sample size is
            // used.
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, WindowUtils.getScreenWidth(), WindowUtils.getScreenHeight());

            bitmap = BitmapFactory.decodeFile(srcPath, options);
            newBitmap = Bitmap.createScaledBitmap(bitmap, properSize[0], properSize[1], true);
            // createScaledBitmap can return the same instance when no scaling is needed, so
            // recycling it then would destroy the bitmap about to be written.
            if(bitmap != newBitmap) {
                bitmap.recycle();
            }

            String outPath = getOutPath();
            File outFile = new File(outPath);
            File parent = outFile.getParentFile();
            if(!parent.exists()) {
                boolean result = parent.mkdirs();
                LogUtils.d("UploadManager", "UploadCompressInterceptor mkdirs " + parent.getAbsolutePath() + " result " + result);
            }
            FileOutputStream fos = new FileOutputStream(outFile);
            try {
                // A failed encode returns null, and the finally block still closes the stream.
                if(!newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos)) {
                    return null;
                }
                fos.flush();
            } finally {
                fos.close();
            }
            return outPath;
        } catch (Throwable e) {
            LogUtils.e("UploadManager", "UploadCompressInterceptor compressImage error", e);
        }

        return null;
    }
}
