/*
 * Lists the RTC events a mic-connect screen can receive. MicEngineEventHandler calls each
 * implementation added to it, passing the engine's arguments unchanged.
 */
package qsbk.app.live.ui.mic;

/**
 * The media events a mic-connect screen takes.
 */
public interface MicAGEventHandler {
    void onCameraReady();

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onStreamPublished(String url, int error);

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);

    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    void onUserMuteVideo(int uid, boolean muted);
}
