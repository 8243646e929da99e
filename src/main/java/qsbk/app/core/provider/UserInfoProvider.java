package qsbk.app.core.provider;

import android.app.Activity;
import android.view.View;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;

/**
 * The signed-in user as the app keeps it, and the screens that need one.
 */
public interface UserInfoProvider {
    User getUser();

    void setUser(User user);

    String getToken();

    void toLive(Activity activity, CommonVideo video, View cover, String from, int position, int source, String tag);

    default void toLive(Activity activity, CommonVideo video) {
        toLive(activity, video, null, null, 0, 0, "");
    }

    /**
     * The room of the anchor with this origin id and origin; type "audio" for a voice room.
     */
    void toLive(Activity activity, String anchorId, long origin, String type);

    void toLive(Activity activity, String anchorId, long origin);

    void toUserPage(Activity activity, User user);

    boolean isLogin();

    void toLogin(Activity activity, int requestCode);

    void toMain(Activity activity);

    /** The home screen on the named tab (live, me, message, ...). */
    void toMain(Activity activity, String tab);

    void toPay(Activity activity, int requestCode);

    void toEdit(Activity activity);

    void toWithdraw(Activity activity);

    /** The real-name verification screen. */
    void toAuth(Activity activity);

    /** The chat bubble effect the user has chosen (0: none). */
    long getChatEffectId();

    /** Diamonds and package coins, as the server last told them; a negative value is not told. */
    void setBalance(long balance, long packageCoin);

    long getBalance();

    long getPackageCoin();
}
