package qsbk.app.business.media.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A player that plays nothing, standing in the place of an ad that brings its own video.
 */
public class FakeGdtPlayerView2 extends QBPlayerView {

    public FakeGdtPlayerView2(Context context) {
        super(context);
    }

    public FakeGdtPlayerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
