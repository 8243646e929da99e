/*
 * Fans RTC engine callbacks out to any number of MicAGEventHandler listeners. The engine is given
 * mRtcEventHandler, and each of its overrides loops over the registered listeners and forwards the
 * same arguments. onCameraReady is not an engine callback; code holding this hub calls it
 * directly.
 */
package qsbk.app.live.ui.mic;

import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Hands the engine's events on to every MicAGEventHandler added.
 */
public class MicEngineEventHandler {
    /**
     * A copy-on-write list lets listeners be added or removed while an event is being delivered,
     * including from the engine's own thread, without a ConcurrentModificationException. Each loop
     * walks the list as it was when the loop began.
     */
    private final CopyOnWriteArrayList<MicAGEventHandler> mHandlers = new CopyOnWriteArrayList<>();

    public void addEventHandler(MicAGEventHandler handler) {
        // Adding the same listener twice is ignored, so it gets each event once.
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void removeEventHandler(MicAGEventHandler handler) {
        mHandlers.remove(handler);
    }

    public void onCameraReady() {
        for (MicAGEventHandler h : mHandlers) h.onCameraReady();
    }

    /**
     * Package-private so MicWorkerThread can pass it to RtcEngine.create; engine events reach
     * listeners only through this object.
     */
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (MicAGEventHandler h : mHandlers) h.onJoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (MicAGEventHandler h : mHandlers) h.onUserJoined(uid, elapsed);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (MicAGEventHandler h : mHandlers) h.onUserOffline(uid, reason);
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (MicAGEventHandler h : mHandlers) h.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            for (MicAGEventHandler h : mHandlers) h.onUserMuteVideo(uid, muted);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            for (MicAGEventHandler h : mHandlers) h.onNetworkQuality(uid, txQuality, rxQuality);
        }

        @Override
        public void onStreamPublished(String url, int error) {
            for (MicAGEventHandler h : mHandlers) h.onStreamPublished(url, error);
        }
    };
}
