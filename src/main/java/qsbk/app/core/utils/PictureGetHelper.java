/*
 * Starts the camera or the gallery for a picture, then hands the returned image to a square crop
 * whose output file goes in the app's cache directory. The host activity must forward its
 * onSaveInstanceState and onActivityResult calls here. The camera target file is the only state,
 * and the saved bundle keeps it across activity recreation. Uploading is separate: it asks a given
 * URL for an upload token and passes the stored picture's address to the caller.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.volley.Request;

import org.json.JSONObject;

import java.io.File;

import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.upload.UploadListener;
import qsbk.app.core.net.upload.UploadManager;
import qsbk.app.core.net.upload.UploadTask;

/**
 * Gets a picture (camera or gallery), has it cropped square (android-crop, request 6709) and sends
 * a picture through the uploads.
 */
public class PictureGetHelper {
    public static final int REQUEST_CAMERA = 6707;
    public static final int REQUEST_GALLERY = 6708;

    public interface UploadCallBack {
        void onSuccess(String url);
    }

    private final Activity mActivity;
    /**
     * The file the camera app was told to write into; it must last until the camera result
     * arrives, even if the activity is recreated in between.
     */
    private File mCameraFile;

    public PictureGetHelper(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        // Restores the path that onSaveInstanceState saved under the same key, so a camera result
        // that arrives after recreation still finds its photo.
        if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
            mCameraFile = new File(savedInstanceState.getString("camera_file"));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mCameraFile != null) outState.putString("camera_file", mCameraFile.getPath());
    }

    public void getPicFromCamera() {
        // A timestamped name gives each capture a new file in the external cache.
        mCameraFile = new File(mActivity.getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
        mActivity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void getPicFromCapture() {
        getPicFromCamera();
    }

    public void getPicFromContent() {
        getPicFromGallery();
    }

    public void getPicFromGallery() {
        mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri source = null;
        // The camera returns no data Intent with its picture, so the source is the file chosen
        // before launch; the gallery returns the picked item's Uri instead. Any other request code
        // leaves source null and nothing happens.
        if (requestCode == REQUEST_CAMERA && mCameraFile != null) {
            source = Uri.fromFile(mCameraFile);
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            source = data.getData();
        }
        if (source != null) {
            Uri out = Uri.fromFile(new File(mActivity.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg"));
            com.soundcloud.android.crop.Crop.of(source, out).asSquare().start(mActivity);
        }
    }

    public void submitPicture(String url, String path, String message, UploadCallBack callback) {
        submitPicture(url, 0, path, message, callback);
    }

    /**
     * Uploads the picture at path (compressed, through UploadManager) with the upload token that
     * url hands out, then tells callback the URL the picture is kept under ("url" of the answer).
     * A failure is shown as a toast.
     */
    public void submitPicture(String url, int type, final String path, String message, final UploadCallBack callback) {
        // A missing or empty path shows message as a toast instead of uploading.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ToastUtil.Short(message);
            return;
        }
        UploadManager.getInstance().newCall(new UploadTask().setType(UploadTask.UploadType.IMAGE).setPath(path)
                .setUploadTokenGetBuilder(NetworkRequestBuilder.url(url).method(Request.Method.POST).param("type", String.valueOf(type)))
                .setUploadListener(new UploadListener() {
                    @Override
                    public void onFailed(int code, String msg) {
                        ToastUtil.Short(msg);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // A null callback drops the success; a missing url field gives an empty
                        // string.
                        if (callback != null) callback.onSuccess(response.optString("url"));
                    }
                }));
    }
}
