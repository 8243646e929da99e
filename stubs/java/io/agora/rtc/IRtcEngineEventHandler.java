// Stand-in for the Agora RTC SDK (io.agora.rtc), which no registry serves: the events the app takes.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onStreamPublished(String url, int error) {
    }

    public void onStreamUnpublished(String url) {
    }

    public void onError(int err) {
    }

    /**
     * Only totalDuration exists here, and it stays 0 because RtcEngine fills no stats. Agora's
     * RtcStats carries many more fields.
     */
    public static class RtcStats {
        public int totalDuration;
    }
}
