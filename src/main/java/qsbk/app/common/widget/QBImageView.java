/*
 * Adds nothing to SimpleDraweeView beyond the XML constructor, so it is built only by inflation
 * from layouts.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The app's image view (Fresco drawee).
 */
public class QBImageView extends SimpleDraweeView {

    public QBImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
