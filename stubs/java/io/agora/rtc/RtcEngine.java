// Stand-in for the Agora RTC SDK (io.agora.rtc), which no registry serves. No media moves: engines
// of this process that join the same channel meet there. Each join is reported to the joiner, each
// member is told of the other (joined, first frame, a good network on both sides), leaving and
// muting video are told to the others, and a stream published to a URL is reported as published.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final IRtcEngineEventHandler mHandler;
    private String mChannel;
    private int mUid;
    private boolean mVideoMuted;
    private boolean mLocalVideoEnabled = true;
    private IVideoSource mVideoSource;
    private final List<String> mPublishUrls = new ArrayList<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    /**
     * Context and appId are ignored, so any app ID gives an engine. Agora's create fails for an
     * invalid one.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    /**
     * Does nothing here, while Agora's destroy releases the engine and its resources.
     */
    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int setVideoSource(IVideoSource source) {
        mVideoSource = source;
        return 0;
    }

    /**
     * The canvas is ignored and no view is ever drawn to, here or in setupRemoteVideo.
     */
    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (mChannel != null) {
            return -17;
        }
        mChannel = channelName;
        // A uid of 0 stays 0 here, where Agora assigns a uid and reports it in
        // onJoinChannelSuccess.
        mUid = optionalUid;
        final List<RtcEngine> members;
        synchronized (CHANNELS) {
            List<RtcEngine> list = CHANNELS.get(channelName);
            if (list == null) {
                list = new ArrayList<>();
                CHANNELS.put(channelName, list);
            }
            members = new ArrayList<>(list);
            list.add(this);
        }
        if (mVideoSource != null) {
            mVideoSource.onStart();
        }
        MAIN.post(() -> {
            mHandler.onJoinChannelSuccess(channelName, mUid, 0);
            for (RtcEngine other : members) {
                mHandler.onUserJoined(other.mUid, 0);
                other.mHandler.onUserJoined(mUid, 0);
                if (!other.mVideoMuted && other.mLocalVideoEnabled) {
                    // The frame size is fixed at 320 x 568 rather than taken from any video.
                    mHandler.onFirstRemoteVideoDecoded(other.mUid, 320, 568, 0);
                }
                if (!mVideoMuted && mLocalVideoEnabled) {
                    other.mHandler.onFirstRemoteVideoDecoded(mUid, 320, 568, 0);
                }
                // Quality is always reported as 1 for both directions, since no network is
                // measured.
                mHandler.onNetworkQuality(0, 1, 1);
                mHandler.onNetworkQuality(other.mUid, 1, 1);
                other.mHandler.onNetworkQuality(0, 1, 1);
                other.mHandler.onNetworkQuality(mUid, 1, 1);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (mChannel == null) {
            return 0;
        }
        final List<RtcEngine> others = others();
        synchronized (CHANNELS) {
            List<RtcEngine> list = CHANNELS.get(mChannel);
            list.remove(this);
            if (list.isEmpty()) {
                CHANNELS.remove(mChannel);
            }
        }
        if (mVideoSource != null) {
            mVideoSource.onStop();
        }
        final int uid = mUid;
        mChannel = null;
        MAIN.post(() -> {
            for (RtcEngine other : others) {
                other.mHandler.onUserOffline(uid, Constants.USER_OFFLINE_QUIT);
            }
            mHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        });
        return 0;
    }

    private List<RtcEngine> others() {
        List<RtcEngine> result = new ArrayList<>();
        synchronized (CHANNELS) {
            List<RtcEngine> list = mChannel != null ? CHANNELS.get(mChannel) : null;
            if (list != null) {
                for (RtcEngine e : list) {
                    if (e != this) result.add(e);
                }
            }
        }
        return result;
    }

    public int muteLocalVideoStream(boolean muted) {
        mVideoMuted = muted;
        tellVideoState();
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        mLocalVideoEnabled = enabled;
        tellVideoState();
        return 0;
    }

    private void tellVideoState() {
        final boolean muted = mVideoMuted || !mLocalVideoEnabled;
        final int uid = mUid;
        for (final RtcEngine other : others()) {
            MAIN.post(() -> other.mHandler.onUserMuteVideo(uid, muted));
        }
    }

    /**
     * Audio calls here change nothing and return 0, and no audio is captured or played.
     */
    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean speaker) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setLiveTranscoding(LiveTranscoding transcoding) {
        return 0;
    }

    public int addPublishStreamUrl(final String url, boolean transcodingEnabled) {
        if (mChannel == null) {
            return -7;
        }
        if (!mPublishUrls.contains(url)) {
            mPublishUrls.add(url);
        }
        // Publishing always reports success with code 0, and nothing is pushed to the URL.
        MAIN.post(() -> mHandler.onStreamPublished(url, 0));
        return 0;
    }

    public int removePublishStreamUrl(final String url) {
        if (mPublishUrls.remove(url)) {
            MAIN.post(() -> mHandler.onStreamUnpublished(url));
        }
        return 0;
    }
}
