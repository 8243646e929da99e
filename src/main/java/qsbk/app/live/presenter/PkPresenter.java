package qsbk.app.live.presenter;

import android.app.Activity;

/**
 * The PK between two live rooms: whether its punishment time runs and how it came out for this room.
 */
public class PkPresenter extends LivePresenter {
    private boolean mInPunish;
    private boolean mPunishResult;

    public PkPresenter(Activity activity) {
        super(activity);
    }

    public void setPunish(boolean inPunish, boolean result) {
        mInPunish = inPunish;
        mPunishResult = result;
    }

    public boolean pkInPunish() {
        return mInPunish;
    }

    /**
     * true when this room won the PK, so the punishment is not on it.
     */
    public boolean getPkPunishResult() {
        return mPunishResult;
    }
}
