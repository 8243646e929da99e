/*
 * Shows a User taken from the intent's "data" extra. The title and the name view get its name, and
 * the avatar, nick id and intro views are filled from it. The screen closes at once when no user
 * was passed.
 */
package qsbk.app.me.profile;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.R;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;

/**
 * A user's page: the user it is handed ("data") with avatar, name, id and intro.
 */
@Route(path = ARouterConstants.Path.User.DETAIL)
public class UserDetailActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.user_detail_activity;
    }

    @Override
    protected void initView() {
        setUp();
    }

    @Override
    protected void initData() {
        // The extra must be a serialized User. A missing extra finishes the screen before any view
        // is touched.
        User user = (User) getIntent().getSerializableExtra("data");
        if (user == null) {
            finish();
            return;
        }
        setTitle(user.getName());
        ((SimpleDraweeView) findViewById(R.id.iv_avatar)).setImageURI(user.getAvatar());
        ((TextView) findViewById(R.id.tv_name)).setText(user.getName());
        TextView nickId = findViewById(R.id.tv_nick_id);
        nickId.setText(getString(R.string.user_nick_id, user.nick_id));
        // The formatted text is set even when nick_id is empty; this line then hides the view.
        nickId.setVisibility(TextUtils.isEmpty(user.nick_id) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_intro)).setText(user.intro);
    }
}
