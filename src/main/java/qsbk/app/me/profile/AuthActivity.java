package qsbk.app.me.profile;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.R;
import qsbk.app.core.ui.base.BaseActivity;

/**
 * Where the signed-in user is asked to verify the real name (route /user/auth); the verification
 * itself is a service of its own that this build does not have.
 */
@Route(path = "/user/auth")
public class AuthActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.user_auth_activity;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.auth_verify_to_do));
    }

    @Override
    protected void initData() {
    }
}
