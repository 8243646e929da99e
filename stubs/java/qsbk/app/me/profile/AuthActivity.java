// Stand-in for the real-name verification service's screen (route /user/auth), which this build does not
// have: it shows only its title and verifies nothing.
package qsbk.app.me.profile;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.R;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.ui.base.BaseActivity;

@Route(path = ARouterConstants.Path.User.AUTH)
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
