package qsbk.app.image;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads images into the app's (Fresco) image views.
 */
public class FrescoImageloader {

    public static void displayImage(ImageView imageView, String url) {
        if (imageView instanceof SimpleDraweeView) {
            ((SimpleDraweeView) imageView).setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
        }
    }
}
