/*
 * Shows a static help screen for when the network can't be reached. launch starts it from any
 * Context, and initView only wires the back button and title.
 */
package qsbk.app.live.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

/**
 * What to check when the app can't reach the network.
 */
public class NetworkUnavailableTipActivity extends BaseActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, NetworkUnavailableTipActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.network_unavailable_tip_activity;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.network_unavailable_title);
    }

    @Override
    protected void initData() {
    }
}
