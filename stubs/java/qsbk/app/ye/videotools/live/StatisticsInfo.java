// Stand-in for the maker's video library (not served): what a publisher has sent.
package qsbk.app.ye.videotools.live;

public class StatisticsInfo {
    public long mAudioSendDataSize;
    public long mVideoSendDataSize;
    public long mDelayMS;
}
