/*
 * An activity that checks the camera, microphone and storage permissions and shows an AlertDialog
 * with the caller's title; on OK it asks the system only for those still missing. After the system
 * answers, the result comes from a fresh check of all three: RESULT_OK if none is missing,
 * otherwise RESULT_CANCELED. If nothing is missing at start, it finishes with RESULT_OK and shows
 * no dialog. Declining or cancelling the dialog finishes without setting a result.
 */
package qsbk.app.live.widget.live;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for what a live feature needs (camera, microphone, storage) with a word on why; finishes
 * with RESULT_OK once all are granted, so that the screen that asked (request code) goes on.
 */
public class LivePermissionDialog extends Activity {
    private static final String KEY_TITLE = "title";
    private static final String KEY_ANCHOR = "anchor";
    private static final String KEY_SETTINGS = "settings";
    /**
     * Request code for the system prompt; onRequestPermissionsResult does not compare it, as this
     * activity makes only this one request.
     */
    private static final int REQUEST = 1;

    public static void show(Context context, String title, boolean isAnchor, int requestCode) {
        // Same as the full overload, with the settings flag false.
        show(context, title, isAnchor, false, requestCode);
    }

    public static void show(Context context, String title, boolean isAnchor, boolean withSettings, int requestCode) {
        Intent intent = new Intent(context, LivePermissionDialog.class)
                .putExtra(KEY_TITLE, title).putExtra(KEY_ANCHOR, isAnchor).putExtra(KEY_SETTINGS, withSettings);
        // A result reaches the caller only when it is an Activity and the request code is
        // positive; otherwise the screen starts plainly and no caller receives the result.
        if (context instanceof Activity && requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    static String[] permissions() {
        return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private String[] missing() {
        // Queried afresh on each call, so the list reflects any grants made since the last check.
        List<String> list = new ArrayList<>();
        for (String p : permissions()) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) list.add(p);
        }
        return list.toArray(new String[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything is already granted, so the caller gets RESULT_OK at once, with no dialog
        // shown.
        if (missing().length == 0) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        String title = getIntent().getStringExtra(KEY_TITLE);
        // missing() is called again when OK is tapped, so a permission granted while the dialog
        // was up is not asked for a second time.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(title + "需要相机、麦克风和存储权限")
                .setPositiveButton(android.R.string.ok, (d, w) -> ActivityCompat.requestPermissions(this, missing(), REQUEST))
                .setNegativeButton(android.R.string.cancel, (d, w) -> finish())
                .setOnCancelListener(d -> finish())
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Decided by a fresh check instead of grantResults, so a partial grant, such as camera
        // only, still gives RESULT_CANCELED.
        setResult(missing().length == 0 ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
