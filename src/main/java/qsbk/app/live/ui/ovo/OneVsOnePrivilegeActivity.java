package qsbk.app.live.ui.ovo;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;

/**
 * Tells a user without the one-to-one privilege how to get it: the "content" text it is given (a
 * default one otherwise) and, when a "path" is given, a button to the page where it is applied for.
 */
@Route(path = ARouterConstants.Path.OneVsOne.APPLY_FOR_PRIVILEGE)
public class OneVsOnePrivilegeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.live_one_vs_one_privilege_activity;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.live_one_vs_one_privilege_title));
    }

    @Override
    protected void initData() {
        String content = getIntent().getStringExtra("content");
        final String path = getIntent().getStringExtra("path");
        ((TextView) findViewById(R.id.tv_content)).setText(TextUtils.isEmpty(content) ? getString(R.string.live_one_vs_one_privilege_tips) : content);
        View apply = findViewById(R.id.btn_apply);
        apply.setVisibility(TextUtils.isEmpty(path) ? View.GONE : View.VISIBLE);
        apply.setOnClickListener(v -> WebActivity.launch(this, path));
    }
}
