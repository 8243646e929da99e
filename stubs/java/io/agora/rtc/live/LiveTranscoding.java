// Stand-in for the Agora RTC SDK (io.agora.rtc), which no registry serves: the CDN mix settings.
package io.agora.rtc.live;

import java.util.List;

public class LiveTranscoding {
    public int width = 360;
    public int height = 640;
    public int videoBitrate = 400;
    public int videoFramerate = 15;
    public AudioSampleRateType audioSampleRate = AudioSampleRateType.TYPE_44100;

    public enum AudioSampleRateType {
        TYPE_32000, TYPE_44100, TYPE_48000
    }

    public void setUsers(List<TranscodingUser> users) {
    }

    public static class TranscodingUser {
        public int uid;
        public int x;
        public int y;
        public int width;
        public int height;
        public int zOrder;
        public float alpha = 1;
        public int audioChannel;
    }
}
