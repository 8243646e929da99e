/*
 * Gives a mic-connect screen one lazily made MicWorkerThread, shortcuts to its engine, event hub
 * and config, and two statistics helpers. The worker lives from initWorkerThread until
 * deInitWorkerThread or onDestroy, and the shortcuts return null outside that span.
 */
package qsbk.app.live.ui.mic;

import com.qiushibaike.statsdk.StatSDK;

import io.agora.rtc.RtcEngine;
import qsbk.app.core.ui.base.BaseActivity;

/**
 * A screen that can connect its camera and microphone with another party (mic connect).
 */
public abstract class MicConnectBaseActivity extends BaseActivity {
    private MicWorkerThread mWorkerThread;

    /**
     * A second call while a worker exists does nothing, so screens can call this on each entry
     * without building a second engine holder.
     */
    public synchronized void initWorkerThread() {
        if (mWorkerThread == null) {
            mWorkerThread = new MicWorkerThread(this);
        }
    }

    public synchronized void deInitWorkerThread() {
        if (mWorkerThread != null) {
            mWorkerThread.exit();
            mWorkerThread = null;
        }
    }

    public synchronized MicWorkerThread worker() {
        return mWorkerThread;
    }

    public MicEngineEventHandler event() {
        return mWorkerThread != null ? mWorkerThread.eventHandler() : null;
    }

    public MicEngineConfig config() {
        return mWorkerThread != null ? mWorkerThread.getEngineConfig() : null;
    }

    /**
     * Unlike the other shortcuts, this one may create the engine, because getRtcEngine builds it
     * on first call.
     */
    public RtcEngine rtcEngine() {
        return mWorkerThread != null ? mWorkerThread.getRtcEngine() : null;
    }

    public void statEvent(String name, String arg1, String arg2, String arg3, String arg4) {
        StatSDK.onEvent(getApplicationContext(), name, arg1, arg2, arg3, arg4);
    }

    public void statEventDuration(String name, String arg1, long duration, String arg2, String arg3, String arg4) {
        // The duration goes in the second slot as a string, and arg3 and arg4 share the last slot
        // joined by a space: "a" and "b" give "a b".
        StatSDK.onEvent(getApplicationContext(), name, arg1, String.valueOf(duration), arg2, arg3 + " " + arg4);
    }

    @Override
    protected void onDestroy() {
        // The worker is released before the base teardown runs.
        deInitWorkerThread();
        super.onDestroy();
    }
}
