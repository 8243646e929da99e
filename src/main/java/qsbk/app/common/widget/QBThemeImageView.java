package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's image view where the theme may tint it; it shows images as QBImageView does.
 */
public class QBThemeImageView extends QBImageView {

    public QBThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
