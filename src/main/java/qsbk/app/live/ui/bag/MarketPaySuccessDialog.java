/*
 * Centered pay-success dialog over a half-dimmed background; a tap on its ll_pay_success view
 * dismisses it, and it loads no data.
 */
package qsbk.app.live.ui.bag;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class MarketPaySuccessDialog extends BaseDialog {
    public MarketPaySuccessDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_market_pay_success;
    }

    @Override
    protected void initView() {
        // Both analytics trackers record the click before the dialog is dismissed.
        findViewById(R.id.ll_pay_success).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                VdsAgent.onClick(this, view);
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
