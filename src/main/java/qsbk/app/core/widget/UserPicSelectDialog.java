/*
 * Builds a two-item list dialog on the given activity and passes the choice to the picture helper,
 * which does the actual fetching.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.app.AlertDialog;

import qsbk.app.core.utils.PictureGetHelper;

/**
 * Asks where a picture comes from: the camera or the gallery.
 */
public class UserPicSelectDialog {
    private final Activity mActivity;
    private final PictureGetHelper mHelper;

    public UserPicSelectDialog(Activity activity, PictureGetHelper helper) {
        mActivity = activity;
        mHelper = helper;
    }

    public void show() {
        new AlertDialog.Builder(mActivity)
                .setItems(new CharSequence[]{"拍照", "从相册选择"}, (d, which) -> {
                    // which is the index of the tapped item: 0 is the first entry and goes to the
                    // camera, and any other index goes to the gallery.
                    if (which == 0) mHelper.getPicFromCamera();
                    else mHelper.getPicFromGallery();
                })
                .show();
    }
}
