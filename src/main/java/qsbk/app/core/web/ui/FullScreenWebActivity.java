/*
 * Reuses WebActivity's screen and hides the title bar's container after the base views are set up.
 * Once the base data load has started, it schedules finish from the show-time extra.
 */
package qsbk.app.core.web.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.R;
import qsbk.app.core.arouter.ARouterConstants;

/**
 * A web page over the whole screen, without a title bar; with a show time it closes by itself after
 * that many seconds.
 */
@Route(path = ARouterConstants.Path.Web.FULL)
public class FullScreenWebActivity extends WebActivity {
    public static final String KEY_SHOW_TIME = "show_time";

    public static void launch(Activity activity, String url) {
        // A show time of 0 means the page stays until it is closed.
        launch(activity, url, 0);
    }

    public static void launch(Context context, String url, long showTime) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, FullScreenWebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_SHOW_TIME, showTime);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        View bar = findViewById(R.id.tv_title);
        // The title view's parent is treated as the bar, so the whole bar hides; a layout without
        // the title view is left as it is.
        if (bar != null && bar.getParent() instanceof View) {
            ((View) bar.getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        long showTime = getIntent().getLongExtra(KEY_SHOW_TIME, 0);
        if (showTime > 0) {
            // Show time is in seconds: 5 becomes 5000 ms before finish.
            postDelayed(this::finish, showTime * 1000);
        }
    }
}
