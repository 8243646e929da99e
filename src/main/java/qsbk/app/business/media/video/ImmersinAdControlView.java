package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The control layer over an ad in the immersive feed.
 */
public class ImmersinAdControlView extends FrameLayout {

    public ImmersinAdControlView(Context context) {
        super(context);
    }

    public ImmersinAdControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
