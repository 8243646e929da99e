package qsbk.app.live.model;

import qsbk.app.core.model.EnterAnim;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.ConfigInfoUtil;

/**
 * A user entering a room, shown with their enter effect; p is the effect's kind.
 */
public class LiveEnterMessage extends LiveMessage {
    public int p;
    public LiveCommonMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    private LiveUser getUser() {
        return m != null && m.u != null ? m.u : new LiveUser();
    }

    /** The words of the effect. */
    @Override
    public String getContent() {
        return m != null ? m.m : null;
    }

    public String getUserAvatar() {
        return getUser().avatar;
    }

    public long getUserId() {
        return getUser().i;
    }

    public int getUserLevel() {
        return getUser().level;
    }

    /** The badge text shown beside the name. */
    public String getMessageBadge() {
        return getUser().b;
    }

    /** The id of the user's enter effect. */
    public long getEnterAnimId() {
        return getUser().ld2;
    }

    public boolean isSmallUserEnterAnim() {
        EnterAnim anim = ConfigInfoUtil.instance().getEnterAnimById(getEnterAnimId());
        return anim != null && anim.isSmallAnim();
    }

    /** The user who entered, as the app's user. */
    public User getConvertedUser() {
        LiveUser u = getUser();
        User user = new User();
        user.origin = u.s;
        user.origin_id = u.i;
        user.name = u.name;
        user.headurl = u.avatar;
        user.level = u.level;
        return user;
    }
}
