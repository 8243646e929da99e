package qsbk.app.live.ui;

import qsbk.app.core.model.User;
import qsbk.app.live.presenter.PkPresenter;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;

/**
 * Base of the live room screens: the room's anchor and id, and stopping the room when another
 * live screen takes over.
 */
public abstract class LiveBaseActivity extends MicConnectBaseActivity {
    public PkPresenter mPkPresenter;

    public abstract User getLiveUser();

    public abstract long getRoomId();

    /**
     * Stops this room's stream because another live screen starts.
     */
    public void setStopLive() {
        finish();
    }
}
