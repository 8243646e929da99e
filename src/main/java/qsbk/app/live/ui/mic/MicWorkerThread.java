/*
 * Wraps one RtcEngine for a mic connection, creating it only when first needed. The role, video
 * profile, channel and uid it was set up with are recorded in a MicEngineConfig. Engine events go
 * through a MicEngineEventHandler owned here. exit leaves any channel and drops the engine, so a
 * later call builds a fresh one.
 */
package qsbk.app.live.ui.mic;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.VideoCanvas;

/**
 * Runs the RTC engine for a mic connection: its role, the channel it is in, the local preview.
 */
public class MicWorkerThread {
    private final Context mContext;
    private final MicEngineEventHandler mEventHandler;
    private final MicEngineConfig mConfig = new MicEngineConfig();
    private RtcEngine mRtcEngine;

    public MicWorkerThread(Context context) {
        // The application context is kept so the engine holder does not hold on to the activity
        // that made it.
        mContext = context.getApplicationContext();
        mEventHandler = new MicEngineEventHandler();
    }

    public RtcEngine getRtcEngine() {
        // Most methods go through here, so whichever is called first creates the engine with the
        // broadcasting profile and video enabled.
        if (mRtcEngine == null) {
            mRtcEngine = RtcEngine.create(mContext, "", mEventHandler.mRtcEventHandler);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            mRtcEngine.enableVideo();
        }
        return mRtcEngine;
    }

    public MicEngineEventHandler eventHandler() {
        return mEventHandler;
    }

    public MicEngineConfig getEngineConfig() {
        return mConfig;
    }

    public void configEngine(int clientRole, int videoProfile) {
        mConfig.mClientRole = clientRole;
        // The video profile is only recorded here; only the client role is applied to the engine.
        mConfig.mVideoProfile = videoProfile;
        getRtcEngine().setClientRole(clientRole);
    }

    public void setVideoSource(IVideoSource source) {
        getRtcEngine().setVideoSource(source);
    }

    public void joinChannel(String channel, int uid) {
        getRtcEngine().joinChannel(null, channel, "", uid);
        // Channel and uid are recorded after the join call, and leaveChannel clears them again.
        mConfig.mChannel = channel;
        mConfig.mUid = uid;
    }

    public void leaveChannel(String channel) {
        // Leaving without an engine skips the engine call but still resets the channel and uid.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        mConfig.reset();
    }

    public void preview(boolean start, SurfaceView view, int uid) {
        if (start) {
            getRtcEngine().setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            getRtcEngine().startPreview();
        } else if (mRtcEngine != null) {
            mRtcEngine.stopPreview();
        }
    }

    public void exit() {
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            mRtcEngine = null;
        }
    }
}
