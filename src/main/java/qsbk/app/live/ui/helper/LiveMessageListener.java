package qsbk.app.live.ui.helper;

import qsbk.app.core.model.User;

/**
 * What the room's message views pass back to the room.
 */
public interface LiveMessageListener {
    /** The avatar of a user was tapped in an enter animation. */
    void onAnimAvatarClick(User user);
}
