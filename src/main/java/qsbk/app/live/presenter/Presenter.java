/*
 * Binds a presenter to a host activity and releases it again.
 */
package qsbk.app.live.presenter;

import android.app.Activity;

public interface Presenter {
    void attachActivity(Activity activity);

    void detachActivity();
}
