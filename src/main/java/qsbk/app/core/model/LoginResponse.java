package qsbk.app.core.model;

import java.util.List;

/**
 * The saved logins, newest first.
 */
public class LoginResponse {
    public List<LoginData> feeds;
}
