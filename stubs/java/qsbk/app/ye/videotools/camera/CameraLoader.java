// Stand-in for the maker's video library (not served): opens the camera with android.hardware.Camera,
// previews into the renderer's surface and hands each preview frame to the renderer.
package qsbk.app.ye.videotools.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

public class CameraLoader {
    private final CameraHelper mHelper;
    private final CameraRender mRenderer;
    private final Handler mHandler;
    private int mCameraId;
    private Camera mCamera;
    private int mCameraError;
    private boolean mLive;

    public CameraLoader(int cameraId, CameraHelper helper, CameraRender renderer, Looper looper) {
        mCameraId = cameraId < 0 ? 0 : cameraId;
        mHelper = helper;
        mRenderer = renderer;
        mHandler = new Handler(looper);
    }

    public void setLiveFlag() {
        mLive = true;
    }

    public void setUpCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = mHelper.openCamera(mCameraId);
            if (mRenderer.getSurfaceTexture() != null) {
                mCamera.setPreviewTexture(mRenderer.getSurfaceTexture());
            }
            mCamera.setPreviewCallback((data, camera) -> mHandler.post(() -> mRenderer.onFrame(0)));
            mCamera.startPreview();
            mCameraError = 0;
        } catch (Exception e) {
            mCamera = null;
            mCameraError = 1;
            throw new RuntimeException("camera " + mCameraId + " failed", e);
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public boolean isCameraEnable() {
        return mCamera != null;
    }

    public int getCameraError() {
        return mCameraError;
    }

    public void switchCamera() {
        if (mHelper.getNumberOfCameras() < 2) {
            return;
        }
        boolean open = mCamera != null;
        releaseCamera();
        mCameraId = (mCameraId + 1) % mHelper.getNumberOfCameras();
        if (open) {
            setUpCamera();
        }
    }

    public int getCameraFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.facing;
    }
}
