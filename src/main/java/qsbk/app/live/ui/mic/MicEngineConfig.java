package qsbk.app.live.ui.mic;

/**
 * What the engine was set up with and where it is now.
 */
public class MicEngineConfig {
    public int mClientRole;
    public int mVideoProfile;
    public String mChannel;
    public int mUid;

    public void reset() {
        mChannel = null;
        mUid = 0;
    }
}
