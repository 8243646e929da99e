package qsbk.app;

import qsbk.app.core.model.User;

/**
 * The signed-in user as the app's own pages name it.
 */
public class LoginUser {
    public final String userId;

    LoginUser(User user) {
        userId = user.getPlatformIdStr();
    }
}
