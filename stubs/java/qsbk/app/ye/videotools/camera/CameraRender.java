// Stand-in for the maker's video library (native GL renderer, not served): takes the camera's
// texture view, tells its listener when the surface comes and goes, and hands each frame that the
// camera delivers to the effect hook and then to the sink (the publisher).
package qsbk.app.ye.videotools.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import qsbk.app.ye.videotools.faceu.IFURenderer;
import qsbk.app.ye.videotools.live.MediaPublisher;

public class CameraRender implements TextureView.SurfaceTextureListener {
    public interface SurfaceListener {
        void onSurfaceTextureAvailable();

        void onSurfaceTextureDestroyed();
    }

    private final SurfaceListener mListener;
    private TextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private IFURenderer mFuRender;
    private MediaPublisher mSink;
    private int mOutWidth, mOutHeight;

    public CameraRender(SurfaceListener listener) {
        mListener = listener;
    }

    public void setTextureView(TextureView view, boolean mirror, int width, int height) {
        mTextureView = view;
        mOutWidth = width;
        mOutHeight = height;
        view.setSurfaceTextureListener(this);
        if (view.isAvailable()) {
            onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(), view.getHeight());
        }
    }

    public void bindFuRender(IFURenderer render) {
        mFuRender = render;
    }

    public void setSink(MediaPublisher sink) {
        mSink = sink;
    }

    public void resetOutSize(int width, int height) {
        mOutWidth = width;
        mOutHeight = height;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    /** One camera frame: through the effect hook, then to the sink. */
    public void onFrame(int texture) {
        int out = mFuRender != null ? mFuRender.onDrawFrame(texture, mOutWidth, mOutHeight) : texture;
        if (mSink != null) {
            mSink.onVideoFrame(out, mOutWidth, mOutHeight);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        if (mListener != null) mListener.onSurfaceTextureAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mSurfaceTexture = null;
        if (mListener != null) mListener.onSurfaceTextureDestroyed();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
