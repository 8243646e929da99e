// Stand-in for the maker's video library (native, not served): finds the device's cameras through
// android.hardware.Camera.
package qsbk.app.ye.videotools.camera;

import android.app.Activity;
import android.hardware.Camera;

public class CameraHelper {
    private final Activity mActivity;

    public CameraHelper(Activity activity) {
        mActivity = activity;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /** The id of the front camera, or -1 when there is none. */
    public int hasFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }
}
