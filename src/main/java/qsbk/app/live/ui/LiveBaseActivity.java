package qsbk.app.live.ui;

import android.view.View;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.live.presenter.PkPresenter;
import qsbk.app.live.presenter.RedEnvelopesPresenter;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;

/**
 * Base of the live room screens: the room's anchor and id, and stopping the room when another
 * live screen takes over.
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity {
    public PkPresenter mPkPresenter;
    public RedEnvelopesPresenter mRedEnvelopesPresenter;

    public CommonVideo mLive;
    public View llAction;
    public int mScreenHeight;

    public abstract User getLiveUser();

    public abstract long getRoomId();

    public boolean isInPkMode() {
        return mPkPresenter != null && mPkPresenter.pkInPunish();
    }

    /**
     * Stops this room's stream because another live screen starts.
     */
    public void setStopLive() {
        finish();
    }
}
