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

    /**
     * The room of the anchor with this origin id and origin; type "audio" for a voice room.
     */
    void toLive(Activity activity, String anchorId, long origin, String type);

    void toLive(Activity activity, String anchorId, long origin);

    void toUserPage(Activity activity, User user);

    boolean isLogin();

    void toLogin(Activity activity, int requestCode);

    /**
     * Keeps the coin balance the server reported; a negative value leaves that balance as it is.
     */
    void setBalance(long coin, long packageCoin);
}
