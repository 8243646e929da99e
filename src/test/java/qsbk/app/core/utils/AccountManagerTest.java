/*
 * Follows AccountManager's list of saved logins from its start to removal. An older list written
 * to the ACache file named after KEY's hash code is read when the singleton is rebuilt, and
 * INSTANCE is cleared by reflection so that rebuild happens here. After that, signing in saves a
 * login in front, updates match entries by origin and origin_id, and deletion removes one entry.
 */
package qsbk.app.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import qsbk.app.core.model.LoginData;
import qsbk.app.core.model.LoginResponse;
import qsbk.app.core.model.User;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    private static User user(long originId, String name) {
        User user = new User();
        user.origin = 1;
        user.origin_id = originId;
        user.name = name;
        user.headurl = "http://127.0.0.1/" + originId + ".png";
        return user;
    }

    @Test
    public void oldLoginsAreMigratedOnceThenSignInsAreSavedUpdatedAndRemoved() throws Exception {
        Context context = AppUtils.getInstance().getAppContext();
        // The older list is read from cacheDir/ACache/ plus KEY.hashCode(), so the file is written
        // exactly there.
        File old = new File(context.getCacheDir(), "ACache/" + AccountManager.KEY.hashCode());
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "{\"feeds\":[{\"user\":{\"origin\":1,\"origin_id\":5,\"name\":\"Old\",\"headurl\":\"h\"},\"token\":\"t5\"}]}".getBytes());
        Field instance = AccountManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Without setting INSTANCE to null, getInstance would return a manager already built by an
        // earlier test, and the file would never be read.
        instance.set(null, null);
        AccountManager accounts = AccountManager.getInstance();
        assertEquals("Old", accounts.getLoginDataList().feeds.get(0).user.name);

        // signing in through the user provider saves the login in front; one without a head url is not kept
        PreferenceUtils.instance().putString("login_token", "t6");
        // setUser with login_token "t6" saves Ann with token t6 at position 0, ahead of Old.
        AppUtils.getInstance().getUserInfoProvider().setUser(user(6, "Ann"));
        User noAvatar = user(8, "Bob");
        noAvatar.headurl = null;
        // Bob has no head URL, so he is not added; the list stays at 2 entries, Ann and Old.
        accounts.addNewLoginDataIfNotExists(new LoginData(noAvatar, "t8"));
        List<LoginData> feeds = accounts.getLoginDataList().feeds;
        assertEquals(2, feeds.size());
        assertEquals("t6", feeds.get(0).token);

        // With origin 2, renamed matches no entry (Old has origin 1, id 5), so the first update
        // changes nothing. updateToken does match Old and sets t5b. Once origin is set back to 1,
        // the rename applies. The entry stays at index 1.
        User renamed = user(5, "Older");
        renamed.origin = 2;
        accounts.updateLoginData(renamed);
        accounts.updateToken(user(5, "x"), "t5b");
        renamed.origin = 1;
        accounts.updateLoginData(renamed);
        LoginData five = accounts.getLoginDataList().feeds.get(1);
        assertEquals("Older", five.user.name);
        assertEquals("t5b", five.token);

        // Deletion matches on origin and origin_id only; the empty name and null token do not
        // matter.
        accounts.deleteLoginData(new LoginData(user(6, ""), null));
        LoginResponse left = accounts.getLoginDataList();
        assertEquals(1, left.feeds.size());
        assertEquals(5, left.feeds.get(0).user.origin_id);
        // The remaining list is not stored in preferences under KEY.
        assertFalse(PreferenceUtils.instance().contains(AccountManager.KEY));
    }
}
