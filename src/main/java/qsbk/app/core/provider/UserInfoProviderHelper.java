/*
 * Static shortcuts over the UserInfoProvider held by the AppUtils singleton. The user getters
 * return a default (0, Constants.SOURCE or an empty string) when the provider has no user.
 * getIMToken builds a composite token. The toLive overloads fill in defaults (null cover, null
 * from, position 0, empty tag) and all end in one seven-argument call to the provider. Nothing is
 * cached here: each call asks AppUtils for the provider again.
 */
package qsbk.app.core.provider;

import android.app.Activity;
import android.view.View;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.Constants;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.LocaleUtil;

public final class UserInfoProviderHelper {

    private UserInfoProviderHelper(){

    }

    public static UserInfoProvider get(){
        // Re-read on every call, so a provider swapped inside AppUtils is picked up at once.
        return AppUtils.getInstance().getUserInfoProvider();
    }


    public static User getUser(){
        return get().getUser();
    }

    public static long getUserId() {
        // Stays 0 when the provider has no user.
        long id = 0;
        User user = getUser();
        if(user != null){
            id = user.getOriginId();
        }

        return id;
    }

    public static String getUserIdStr(){
        return String.valueOf(getUserId());
    }

    public static long getUserOrigin() {
        // Constants.SOURCE is the fallback origin when there is no user.
        long origin = Constants.SOURCE;
        User user = getUser();
        if(user != null){
            origin = user.getOrigin();
        }

        return origin;
    }

    public static String getUserOriginStr(){
        return String.valueOf(getUserOrigin());
    }


    public static long getUserOriginId() {
        long id = 0;
        User user = getUser();
        if(user != null){
            id = user.getOriginId();
        }

        return id;
    }


    public static String getUserOriginIdStr(){
        return String.valueOf(getUserOriginId());
    }


    public static long getUserPlatformId() {
        long id = 0;
        User user = getUser();
        if(user != null){
            id = user.getPlatformId();
        }

        return id;
    }


    public static String getUserPlatformIdStr(){
        return String.valueOf(getUserPlatformId());
    }


    public static String getUserName() {
        // Empty string only when there is no user; a user's own null name is returned as is.
        String name = "";
        User user = getUser();
        if(user != null){
            name = user.name;
        }
        return name;
    }

    public static String getUserAvatar() {
        // As with the name, the empty default applies only when there is no user.
        String avatar = "";
        User user = getUser();
        if(user != null){
            avatar = user.getAvatar();
        }
        return avatar;
    }



    public static String getToken() {
        return get().getToken();
    }


    public static String getIMToken() {
        // Joins the parts with "$": token "abc", version "1.0" and language "en" give
        // "abc$android$1.0$en".
        return getToken() + "$android$" + DeviceUtils.getAppVersion() + "$" + LocaleUtil.getAppLanguage();
    }


    public static void toLive(Activity ctx, CommonVideo item, int source){
        // Each shorter overload fills in defaults and forwards until the seven-argument form is
        // reached.
        toLive(ctx, item, null, source);
    }


    public static void toLive(Activity ctx, CommonVideo item, View cover, int source){
        toLive(ctx,item,cover,null,0,source);
    }


    public static void toLive(Activity ctx, CommonVideo item, View cover, String from, int position, int source){
        // The empty string is the default tag for the overloads that take no tag.
        toLive(ctx, item, cover, from, position, source, "");
    }


    public static void toLive(Activity ctx, CommonVideo item, int source, String tag){
        toLive(ctx, item, null, source, tag);
    }


    public static void toLive(Activity ctx, CommonVideo item, View cover, int source, String tag){
        toLive(ctx, item, cover, null, 0, source, tag);
    }


    public static void toLive(Activity ctx, CommonVideo item, String from, int position, int source, String tag){
        toLive(ctx,item,null,from,position,source,tag);
    }


    /**
     * The only overload that reaches the provider; every other toLive ends here.
     */
    public static void toLive(Activity ctx, CommonVideo item, View cover, String from, int position, int source, String tag){
        get().toLive(ctx, item, cover, from, position, source, tag);
    }
}
