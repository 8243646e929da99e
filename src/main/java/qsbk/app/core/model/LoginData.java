package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A saved login: the user and the token it signed in with. Two logins are the same when their users are.
 */
public class LoginData implements Serializable {
    public User user;
    public String token;

    public LoginData() {
    }

    public LoginData(User user, String token) {
        this.user = user;
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LoginData)) return false;
        User other = ((LoginData) o).user;
        return user == null ? other == null : user.equals(other);
    }

    @Override
    public int hashCode() {
        return user == null ? 0 : user.hashCode();
    }
}
