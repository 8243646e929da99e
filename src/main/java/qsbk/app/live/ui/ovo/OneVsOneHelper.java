/*
 * Stores one-to-one video chat anchor state in preferences: room id, price, privilege and a camera
 * flag. It also opens the "/ovo/detail" page. The three-argument checkOneVsOneAnchorStatus is the
 * single network query, and the other overloads delegate to it. The OnFinished overload saves room
 * id, price and privilege from the response, and isOnlineAnchor then reads the saved room id.
 * toLaunchOneVsOneCall navigates at once for an online anchor; otherwise it first queries the
 * target user's status and navigates only when the response parses.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import qsbk.app.core.R;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PreferenceUtils;

public class OneVsOneHelper {

    /**
     * Returns 0 when nothing was stored; any positive value counts as an anchor room in
     * isOnlineAnchor.
     */
    public static long getRoomId() {
        return PreferenceUtils.instance().getLong("1v1_config", 0);
    }

    public static void updateRoomId(long roomId) {
        PreferenceUtils.instance().putLong("1v1_config", roomId);
    }

    /**
     * Both conditions must hold, so a room id that stays stored after logout is ignored while
     * logged out.
     */
    public static boolean isOnlineAnchor() {
        return AppUtils.getInstance().getUserInfoProvider().isLogin() && getRoomId() > 0;
    }

    public static void updateVideoChatPrice(int price) {
        PreferenceUtils.instance().putInt("1v1_price", price);
    }

    public static int getVideoChatPrice() {
        return PreferenceUtils.instance().getInt("1v1_price", 0);
    }

    public static void updatePrivilege(int privilege) {
        PreferenceUtils.instance().putInt("1v1_privilege", privilege);
    }

    /**
     * Any stored value above 0 counts as privilege; the default 0 means none.
     */
    public static boolean hasPrivilege() {
        return PreferenceUtils.instance().getInt("1v1_privilege", 0) > 0;
    }

    /**
     * Needs both the runtime camera permission and the saved flag; the flag defaults to false, so
     * this stays false until setCameraOpen(true) is called.
     */
    public static boolean isCameraOpen(Context context) {
        return PermissionUtils.checkPermission(context, Manifest.permission.CAMERA) && PreferenceUtils.instance().getBoolean("1v1_camera_open", false);
    }

    public static void setCameraOpen(boolean open) {
        PreferenceUtils.instance().putBoolean("1v1_camera_open", open);
    }

    public static void toLaunchOneVsOneCall(Context context, User user, String from) {
        // An online anchor skips the query: a new OneVsOne carrying only the target user opens the
        // detail page.
        if (isOnlineAnchor()) {
            OneVsOne one = new OneVsOne();
            one.author = user;
            ARouter.getInstance().build("/ovo/detail").withSerializable("data", one).withInt("type", 1)
                    .withString("from", from).withTransition(R.anim.roll_up, R.anim.still_when_down).navigation(context);
        } else {
            // When parsing yields null nothing happens, so the caller sees neither navigation nor
            // an error.
            OneVsOneHelper.checkOneVsOneAnchorStatus(user, new NetworkRequestBuilder.OnSuccess() {
                @Override
                public void call(JSONObject object) {
                    OneVsOne one = AppUtils.fromJson(object.toString(), new TypeToken<OneVsOne>() {
                    });
                    if (one != null) {
                        // Falls back to the passed user when the response has no author, so the
                        // detail page always has one.
                        if (one.author == null) {
                            one.author = user;
                        }
                        ARouter.getInstance().build("/ovo/detail").withSerializable("data", one).withInt("type", 1)
                                .withString("from", from).withTransition(R.anim.roll_up, R.anim.still_when_down)
                                .navigation(context);
                    }
                }
            });
        }
    }

    public static void checkOneVsOneAnchorStatus(User user, NetworkRequestBuilder.OnSuccess onSuccess) {
        checkOneVsOneAnchorStatus(user, onSuccess, null);
    }

    public static void checkOneVsOneAnchorStatus(NetworkRequestBuilder.OnFinished onFinished) {
        // Passing a null user queries the current user; onFinished is handed through to the
        // request unchanged.
        checkOneVsOneAnchorStatus(null, new NetworkRequestBuilder.OnSuccess() {
            @Override
            public void call(JSONObject object) {
                OneVsOne one = AppUtils.getGson().fromJson(object.toString(), OneVsOne.class);
                if (one != null) {
                    updateRoomId(one.room_id);
                    updateVideoChatPrice(one.price);
                    updatePrivilege(one.privilege);
                }
            }
        }, onFinished);
    }

    /**
     * Sends a silent GET tagged "1v1"; user_id is the given user's platform id, or the current
     * user's when user is null.
     */
    public static void checkOneVsOneAnchorStatus(User user, NetworkRequestBuilder.OnSuccess onSuccess, NetworkRequestBuilder.OnFinished onFinished) {
        NetworkRequestBuilder.url(UrlConstants.ONE_VS_ONE_QUERY).method(Request.Method.GET)
                .param("user_id", user != null ? user.getPlatformIdStr() : UserInfoProviderHelper.getUserPlatformIdStr())
                .tag("1v1").isSilent(true)
                .onSuccess(onSuccess)
                .onFinished(onFinished).request();
    }
}
