/*
 * Puts images into Fresco drawee views. displayImage only sets a URI on a SimpleDraweeView.
 * displayAvatar first sets the placeholder and rounding on the view's hierarchy, then starts a
 * request that may be resized.
 */
package qsbk.app.image;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import qsbk.app.common.widget.QBThemeImageView;

/**
 * Loads images into the app's (Fresco) image views.
 */
public class FrescoImageloader {

    public static void displayImage(ImageView imageView, String url) {
        // Any other ImageView is left as it is. An empty or null url clears the view.
        if (imageView instanceof SimpleDraweeView) {
            ((SimpleDraweeView) imageView).setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
        }
    }

    /**
     * An avatar: the default image until url loads, round when asked, with a border of borderWidth
     * px when it is above 0, decoded at size px.
     */
    public static void displayAvatar(QBThemeImageView imageView, String url, int defaultAvatar, boolean round, int borderWidth, int size) {
        // The placeholder and rounding are set before the url check, so they apply even when there
        // is nothing to load.
        GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        hierarchy.setPlaceholderImage(defaultAvatar);
        // A view that is not round still gets a RoundingParams, so the border below can be set on
        // it.
        RoundingParams rounding = round ? RoundingParams.asCircle() : new RoundingParams();
        if (borderWidth > 0) {
            rounding.setBorderWidth(borderWidth);
        }
        hierarchy.setRoundingParams(rounding);
        if (TextUtils.isEmpty(url)) {
            // Clearing the URI leaves only the placeholder showing.
            imageView.setImageURI((Uri) null);
            return;
        }
        // A size of 0 or less sends no resize options, so the image decodes at full size; a size
        // of 120 asks Fresco to decode toward a 120×120 box.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(size > 0 ? new ResizeOptions(size, size) : null).build();
        // Passing the view's current controller lets Fresco reuse it instead of building a new one
        // on every call.
        imageView.setController(Fresco.newDraweeControllerBuilder().setOldController(imageView.getController()).setImageRequest(request).build());
    }
}
