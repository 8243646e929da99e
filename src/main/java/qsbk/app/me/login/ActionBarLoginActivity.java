/*
 * A login screen. Tapping the submit button reads the name and password fields and posts them to
 * the login URL. On success, the response's token is stored in preferences under "login_token",
 * its "user" JSON is parsed into the current user, and the activity closes. Only onSuccess is
 * overridden here, so a failed request leaves the screen open.
 */
package qsbk.app.me.login;

import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;

import org.json.JSONObject;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * The login screen (stand-in for the app's sign-in): signs in with the name and password typed, keeps the user and
 * token that the server answers, and closes.
 */
@Route(path = ARouterConstants.Path.User.LOGIN)
public class ActionBarLoginActivity extends BaseActionBarActivity {

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return getString(R.string.login_title);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Both fields are read at the moment of the tap, so the request carries what is typed when
        // the button is pressed.
        findViewById(R.id.login_submit).setOnClickListener(v -> login(
                ((EditText) findViewById(R.id.login_name)).getText().toString(),
                ((EditText) findViewById(R.id.login_password)).getText().toString()));
    }

    private void login(final String name, final String password) {
        NetRequest.getInstance().post(UrlConstants.LOGIN, new NetworkCallback() {
            @Override
            public java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = new java.util.HashMap<>();
                params.put("name", name);
                params.put("password", password);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                PreferenceUtils.instance().putString("login_token", response.optString("token"));
                // The "user" field is read as a string and then parsed with Gson into a User.
                AppUtils.getInstance().getUserInfoProvider().setUser(new Gson().fromJson(response.optString("user"), User.class));
                // The screen closes only after both the token and the user are saved.
                finish();
            }
        });
    }
}
