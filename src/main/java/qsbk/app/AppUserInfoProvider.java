package qsbk.app;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.provider.UserInfoProvider;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * The signed-in user and token, kept in the preferences ("login_user", "login_token").
 */
public class AppUserInfoProvider implements UserInfoProvider {
    private static final Gson GSON = new Gson();

    @Override
    public User getUser() {
        String json = PreferenceUtils.instance().getString("login_user", null);
        return TextUtils.isEmpty(json) ? null : GSON.fromJson(json, User.class);
    }

    @Override
    public void setUser(User user) {
        PreferenceUtils.instance().putString("login_user", user == null ? null : GSON.toJson(user));
    }

    @Override
    public String getToken() {
        return PreferenceUtils.instance().getString("login_token", null);
    }

    @Override
    public void toLive(Activity activity, CommonVideo video, View cover, String from, int position, int source, String tag) {
    }
}
