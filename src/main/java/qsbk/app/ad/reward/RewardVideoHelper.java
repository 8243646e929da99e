/*
 * Contract for reward video providers: one-time init, load-and-show by type, and teardown.
 */
package qsbk.app.ad.reward;

import android.app.Activity;
import android.content.Context;

import qsbk.app.business.cafe.plugin.RewardVideoPlugin;

public interface RewardVideoHelper {

    void init(Context context);

    void loadAndShowAD(Activity activity, String type, RewardVideoPlugin.RewardVideoLoadAndShowListener listener);

    void onDestroy();

}
