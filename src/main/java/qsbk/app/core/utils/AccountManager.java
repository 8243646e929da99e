/*
 * Keeps the saved login accounts as one JSON record of a LoginResponse under the key "logindata",
 * in an ACache rooted at the app's files directory, behind a lazily created singleton. The
 * constructor first migrates older copies of that record, from a former cache folder and from
 * preferences, into the current cache. Every mutator reads the whole record, parses it, changes
 * its feeds list and writes the whole record back.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.LoginData;
import qsbk.app.core.model.LoginResponse;
import qsbk.app.core.model.User;

public class AccountManager {
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile AccountManager INSTANCE = null;

    public static AccountManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AccountManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AccountManager(AppUtils.getInstance().getAppContext());
                }
            }
        }
        return INSTANCE;
    }

    public static final String KEY = "logindata";

    private final ACache mCache;

    private AccountManager(Context context) {
        mCache = ACache.get(context.getFilesDir());
        // The file for the key may not exist yet on a fresh install or after moving from the cache
        // directory, so its absence triggers the copy below.
        File file = mCache.getAsFile(KEY);
        if (file != null && !file.exists()) {
            //ACahce文件不存在，尝试从旧目录里拷贝数据
            File oldFile = new File(context.getCacheDir(), "ACache/" + KEY.hashCode());
            if (oldFile.exists()) {
                FileUtils.copyfile(oldFile, file, true);
            }
        }
        // Runs after the file copy, so a value still held in preferences overwrites the copied
        // record; removing the key afterwards makes this migration happen once.
        if (PreferenceUtils.instance().contains(KEY)) {
            updateAccountData(PreferenceUtils.instance().getString(KEY, null));
            //迁移后删除数据
            PreferenceUtils.instance().removeKey(KEY);
        }
    }

    public String getAccountData() {
        return mCache.getAsString(KEY);
    }

    public void updateAccountData(Object object) {
        updateAccountData(AppUtils.toJson(object));
    }

    public void updateAccountData(String data) {
        mCache.put(KEY, data);
    }

    public LoginResponse getLoginDataList() {
        return AppUtils.fromJson(getAccountData(), LoginResponse.class);
    }

    /**
     * Dedup relies on LoginData's equals; newData and its user must be non-null. The record is
     * rewritten even when nothing was added, possibly with an empty feeds list created here.
     */
    public void addNewLoginDataIfNotExists(LoginData newData) {
        LoginResponse response = AppUtils.fromJson(getAccountData(), LoginResponse.class);
        List<LoginData> feeds = response != null ? response.feeds : null;
        if (feeds == null) {
            if (response == null) {
                response = new LoginResponse();
            }
            //必须是可变list
            feeds = new ArrayList<>();
            response.feeds = feeds;
        }

        if (!feeds.contains(newData)) {
            if (!TextUtils.isEmpty(newData.user.name) && !TextUtils.isEmpty(newData.user.headurl)) {
                // Inserting at index 0 keeps the newest login first; entries lacking a name or
                // head URL are dropped.
                feeds.add(0, newData);
            }
        }

        updateAccountData(response);
    }

    /**
     * Replaces the user of the first entry whose origin id and origin both match; with no stored
     * entries nothing is written.
     */
    public void updateLoginData(User user) {
        if (user == null) {
            return;
        }
        LoginResponse response = AppUtils.fromJson(getAccountData(), LoginResponse.class);
        List<LoginData> feeds = response != null ? response.feeds : null;
        if (feeds == null || feeds.size() <= 0) {
            return;
        }
        for (int i = 0; i < feeds.size(); i++) {
            LoginData loginData = feeds.get(i);
            if (loginData != null && loginData.user != null) {
                if (loginData.user.getOriginId() == user.getOriginId()
                        && loginData.user.getOrigin() == user.getOrigin()) {
                    loginData.user = user;
                    break;
                }
            }
        }
        updateAccountData(response);
    }

    public void deleteLoginData(LoginData data) {
        LoginResponse response = AppUtils.fromJson(getAccountData(), LoginResponse.class);
        List<LoginData> feeds = response != null ? response.feeds : null;
        if (feeds == null || feeds.size() <= 0) {
            return;
        }
        // Removes only the first entry equal to data, by LoginData's equals.
        feeds.remove(data);
        updateAccountData(response);
    }

    /**
     * Uses the same origin-id and origin match as updateLoginData, but only swaps that entry's
     * token.
     */
    public void updateToken(User user, String newToken) {
        if (user == null) {
            return;
        }
        LoginResponse response = AppUtils.fromJson(getAccountData(), LoginResponse.class);
        List<LoginData> feeds = response != null ? response.feeds : null;
        if (feeds == null || feeds.size() <= 0) {
            return;
        }
        for (int i = 0; i < feeds.size(); i++) {
            LoginData loginData = feeds.get(i);
            if (loginData != null && loginData.user != null) {
                if (loginData.user.getOriginId() == user.getOriginId()
                        && loginData.user.getOrigin() == user.getOrigin()) {
                    loginData.token = newToken;
                    break;
                }
            }
        }
        updateAccountData(response);
    }
}
