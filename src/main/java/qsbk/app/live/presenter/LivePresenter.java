package qsbk.app.live.presenter;

import android.app.Activity;

import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * A presenter of the live room. mActivity is the live room when the host is one, else null.
 */
public abstract class LivePresenter extends BasePresenter {
    protected LiveBaseActivity mActivity;

    public LivePresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);
        mActivity = activity instanceof LiveBaseActivity ? (LiveBaseActivity) activity : null;
    }

    /**
     * Takes a socket message meant for this presenter; true when it was handled here.
     */
    public boolean filterMessage(LiveMessage message) {
        return false;
    }
}
