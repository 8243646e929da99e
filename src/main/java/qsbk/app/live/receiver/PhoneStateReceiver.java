/*
 * Turns phone-state broadcasts into listener calls: off hook calls onCallOffHook, idle calls
 * onCallIdle, and ringing or any other state is ignored. onDestroy drops the listener so later
 * broadcasts do nothing.
 */
package qsbk.app.live.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Tells its listener when a phone call is taken (off hook) or over (idle).
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    public interface OnPhoneStateListener {
        void onCallIdle();

        void onCallOffHook();
    }

    private OnPhoneStateListener mListener;

    public PhoneStateReceiver(OnPhoneStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // A missing state extra or a released listener ends handling with no call.
        if (mListener == null || state == null) {
            return;
        }
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            mListener.onCallOffHook();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            mListener.onCallIdle();
        }
    }

    public void onDestroy() {
        mListener = null;
    }
}
