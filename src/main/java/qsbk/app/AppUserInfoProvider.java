/*
 * Backs the app's user hooks with the preferences store and ARouter. The signed-in user is cached
 * after one read, while the token, coin balances and chat effect id are read from preferences on
 * each call. The navigation methods build ARouter postcards with their extras; toMain without a
 * tab is the exception and starts MainActivity directly. setUser writes through to preferences,
 * the stat service and the saved logins.
 */
package qsbk.app;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.LoginData;
import qsbk.app.core.model.User;
import qsbk.app.core.provider.UserInfoProvider;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.AccountManager;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * The signed-in user and token, kept in the preferences ("login_user", "login_token").
 */
public class AppUserInfoProvider implements UserInfoProvider {
    private static final Gson GSON = new Gson();
    private User mUser;
    /**
     * Kept separate from mUser because null there means both "no user" and "not yet read". With
     * the flag, an absent user is looked up in preferences only once.
     */
    private boolean mUserRead;

    /**
     * One object while signed in: read once from the preferences, replaced by setUser.
     */
    @Override
    public User getUser() {
        if (!mUserRead) {
            String json = PreferenceUtils.instance().getString("login_user", null);
            // An empty or missing string gives null. If Gson throws on bad JSON, the flag below
            // stays unset and the next call tries again.
            mUser = TextUtils.isEmpty(json) ? null : GSON.fromJson(json, User.class);
            mUserRead = true;
        }
        return mUser;
    }

    /**
     * A signed-in user is also kept among the saved logins (with the current token), and its
     * saved entry follows later changes; the stat service is told of the new user.
     */
    @Override
    public void setUser(User user) {
        mUser = user;
        // Marking the cache as read keeps a later getUser from replacing this object with a fresh
        // copy from preferences.
        mUserRead = true;
        PreferenceUtils.instance().putString("login_user", user == null ? null : GSON.toJson(user));
        StatServiceHelper.get().setUser(user);
        // The saved-login steps need the token, so store it under "login_token" before calling
        // setUser. Without a token, only the user itself is stored.
        if (user != null && !TextUtils.isEmpty(getToken())) {
            AccountManager.getInstance().addNewLoginDataIfNotExists(new LoginData(user, getToken()));
            AccountManager.getInstance().updateLoginData(user);
        }
    }

    @Override
    public String getToken() {
        return PreferenceUtils.instance().getString("login_token", null);
    }

    @Override
    public void toLive(Activity activity, CommonVideo video, View cover, String from, int position, int source, String tag) {
        ARouter.getInstance().build(ARouterConstants.Path.Live.DETAIL)
                .withSerializable(ARouterConstants.Param.Common.DATA, video)
                .withString(ARouterConstants.Param.Common.FROM, from)
                .withInt(ARouterConstants.Param.Common.POS, position)
                .withInt(ARouterConstants.Param.Common.TYPE, source)
                .withString(ARouterConstants.Param.Common.EXTRA_JSON_DATA, tag)
                .navigation(activity);
    }

    @Override
    public void toLive(Activity activity, String anchorId, long origin, String type) {
        CommonVideo video = new CommonVideo();
        video.author = new User();
        // Long.parseLong throws NumberFormatException for a null or non-numeric anchorId, so the
        // id must arrive as digits such as "12345".
        video.author.origin_id = Long.parseLong(anchorId);
        video.author.origin = origin;
        // Only "audio" changes the contact type. Any other type, including the null passed by the
        // three-argument overload, keeps CommonVideo's default.
        if ("audio".equals(type)) {
            video.contact_type = CommonVideo.CONTACT_TYPE_AUDIO;
        }
        toLive(activity, video, null, null, 0, 0, null);
    }

    @Override
    public void toLive(Activity activity, String anchorId, long origin) {
        toLive(activity, anchorId, origin, null);
    }

    @Override
    public void toUserPage(Activity activity, User user) {
        // Dereferences user for its ids, so user must not be null. The whole user object also goes
        // along as serializable data.
        ARouter.getInstance().build(ARouterConstants.Path.User.DETAIL)
                .withSerializable(ARouterConstants.Param.Common.DATA, user)
                .withLong(ARouterConstants.Param.User.ID, user.origin_id)
                .withLong(ARouterConstants.Param.User.SOURCE, user.origin)
                .navigation(activity);
    }

    @Override
    public boolean isLogin() {
        // A stored user without a token, or a token without a user, counts as signed out.
        return getUser() != null && !TextUtils.isEmpty(getToken());
    }

    @Override
    public void toLogin(Activity activity, int requestCode) {
        ARouter.getInstance().build(ARouterConstants.Path.User.LOGIN).navigation(activity, requestCode);
    }

    @Override
    public void toMain(Activity activity) {
        // Starts MainActivity directly rather than through ARouter, so no route interceptor runs.
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity.
        activity.startActivity(new android.content.Intent(activity, qsbk.app.activity.MainActivity.class)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void toMain(Activity activity, String tab) {
        // An unknown or empty tab name makes MainActivity fall back to its first tab.
        ARouter.getInstance().build(ARouterConstants.Path.Home.TAB)
                .withString(ARouterConstants.Param.Home.TAB, tab)
                .navigation(activity);
    }

    @Override
    public void toPay(Activity activity, int requestCode) {
        ARouter.getInstance().build(ARouterConstants.Path.Pay.RECHARGE).navigation(activity, requestCode);
    }

    @Override
    public void toEdit(Activity activity) {
        ARouter.getInstance().build(ARouterConstants.Path.User.EDIT).navigation(activity);
    }

    @Override
    public void toWithdraw(Activity activity) {
        ARouter.getInstance().build(ARouterConstants.Path.Pay.WITHDRAW).navigation(activity);
    }

    @Override
    public void toAuth(Activity activity) {
        ARouter.getInstance().build(ARouterConstants.Path.User.AUTH).navigation(activity);
    }

    @Override
    public long getChatEffectId() {
        return PreferenceUtils.instance().getLong("chat_effect_id", 0);
    }

    @Override
    public void setBalance(long balance, long packageCoin) {
        // A negative argument leaves its stored value unchanged, so setBalance(500, -1) updates
        // only the balance and keeps the package coins.
        if (balance >= 0) {
            PreferenceUtils.instance().putLong("balance", balance);
        }
        if (packageCoin >= 0) {
            PreferenceUtils.instance().putLong("package_coin", packageCoin);
        }
    }

    @Override
    public long getBalance() {
        return PreferenceUtils.instance().getLong("balance", 0);
    }

    @Override
    public long getPackageCoin() {
        return PreferenceUtils.instance().getLong("package_coin", 0);
    }
}
