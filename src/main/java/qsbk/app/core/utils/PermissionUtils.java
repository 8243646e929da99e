/*
 * Wraps runtime permission checks and requests, and shows a dialog that sends the user to the
 * app's system settings page.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.R;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;

public class PermissionUtils {
    public static boolean checkPermission(Context context, String permission) {
        // Below Android M permissions are granted at install time, so this reports true there
        // without asking PermissionChecker.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity context, String[] permissions) {
        // Uses request code 0, so results from this overload arrive in onRequestPermissionsResult
        // with code 0.
        requestPermissions(context, permissions, 0);
    }

    public static void requestPermissions(Activity context, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(context, permissions, requestCode);
    }

    public static void askForPermission(final FragmentActivity activity, String message) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // The super call runs before the settings jump, so the builder's default positive
                // handling is kept.
                super.onPositiveActionClicked(fragment);
                SystemUtils.jumpAppDetailSettings(activity);
            }
        };
        builder.message(message).positiveAction(activity.getString(R.string.permission_to_setting)).negativeAction(activity.getString(R.string.setting_cancel));
        AppUtils.showDialogFragment(activity, builder);
    }
}
