/*
 * Holds a user's profile as parsed fields, with getters that return them as numbers or strings.
 * Identity rests only on origin and origin_id: equals and hashCode ignore id and every other
 * field, so two copies of one user with different profile data compare equal. isMe uses the same
 * test against the user from UserInfoProviderHelper, and gives false when that user is null.
 */
package qsbk.app.core.model;

import java.io.Serializable;

import qsbk.app.core.provider.UserInfoProviderHelper;

/**
 * A user of the app. origin/origin_id name the user on its source platform, id on this one.
 * Two users are equal when both origin and origin_id agree.
 */
public class User implements Serializable {
    public long id;
    public long origin;
    public long origin_id;
    public String name;
    public String headurl;
    public String avatar;
    public String intro;
    public String location;
    public String nick_id;
    public String state;
    public String gender;
    public int age;
    public int vip;
    public int level;
    public int level_anchor;
    public long gid;
    public String gname;
    public long nl;
    public long nvalid;
    public boolean is_follow;
    public boolean is_block;
    public boolean isAvatarFrameEnable;
    public int verify_code;
    public int verify_manual;

    public User() {
    }

    public static boolean isLegal(User user) {
        // A user counts as legal only with a positive origin_id; id and origin are not checked.
        return user != null && user.origin_id > 0;
    }

    public long getPlatformId() {
        return id;
    }

    public String getPlatformIdStr() {
        return String.valueOf(id);
    }

    public long getOrigin() {
        return origin;
    }

    public String getOriginStr() {
        return String.valueOf(origin);
    }

    public long getOriginId() {
        return origin_id;
    }

    public String getOriginIdStr() {
        return String.valueOf(origin_id);
    }

    public String getName() {
        return name;
    }

    /**
     * Both avatar getters read headurl; neither uses the avatar field.
     */
    public String getAvatar() {
        return headurl;
    }

    public String getAvatarOriginUrl() {
        return headurl;
    }

    public String getGender() {
        return gender;
    }

    public long getNobleLevel() {
        return nl;
    }

    public boolean isFollow() {
        return is_follow;
    }

    public boolean isUndefined() {
        return gender == null || gender.isEmpty();
    }

    public boolean isMe() {
        return equals(UserInfoProviderHelper.getUser());
    }

    public void setVerifyCode(int code, int manual) {
        verify_code = code;
        verify_manual = manual;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        User user = (User) o;
        return origin == user.origin && origin_id == user.origin_id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both use only origin and origin_id. For example, origin 1
        // with origin_id 5 hashes to 36, and the cast keeps the low 32 bits of the long.
        return (int) (31 * origin + origin_id);
    }
}
