package qsbk.app.live.widget.alphavideo;

import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.inter.IAnimListener;

import qsbk.app.core.utils.LogUtils;

/**
 * The listener of an alpha video animation; subclasses take the steps they need. A failed animation
 * ends as a completed one, so whatever waits for its end goes on.
 */
public class AlphaVideoAnimListener implements IAnimListener {
    private static final String TAG = "AlphaVideoAnimListener";

    @Override
    public boolean onVideoConfigReady(AnimConfig config) {
        return true;
    }

    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoRender(int frameIndex, AnimConfig config) {
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onVideoDestroy() {
    }

    @Override
    public void onFailed(int errorType, String errorMsg) {
        LogUtils.e(TAG, "play failed " + errorType + ": " + errorMsg);
        onVideoComplete();
    }
}
