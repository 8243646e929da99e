/*
 * Decides whether one-to-one video chat still lacks any required access and shows the shared
 * permission dialog. The checked access is camera, microphone, external storage, coarse and fine
 * location, overlay window and auto-start.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.content.Context;

import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.OpenAutoStartUtil;
import qsbk.app.live.utils.OverlayWindowUtils;
import qsbk.app.live.widget.live.LivePermissionDialog;

//双人视频语音请求权限工具类
public class OneVsOnePermissionUtils {
    public static boolean isNeedRequestPermission(Context context) {
        // Short-circuits on the first missing item, so the remaining checks are skipped; it
        // returns false only when all seven are granted.
        return !PermissionUtils.checkPermission(context, Manifest.permission.CAMERA)
                || !PermissionUtils.checkPermission(context, Manifest.permission.RECORD_AUDIO)
                || !PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                || !PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || !OverlayWindowUtils.checkPermission(context)
                || !OpenAutoStartUtil.isEnabled();
    }

    public static void showRequestPermissionDialog(Context context) {
        // The dialog is titled with the one-vs-one video string.
        LivePermissionDialog.show(context, context.getString(R.string.user_one_vs_one_video), true, true, 0);
    }
}
