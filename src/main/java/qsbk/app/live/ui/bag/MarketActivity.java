/*
 * Runs the store screen behind an ARouter route: a header with a "my bag" action, and a
 * MarketContainerFragment added below it. initView injects the route extras first, so mSelectedTab
 * holds the requested tab before the container fragment is created with it. Every resume logs a
 * store page-visit event, so returning from the bag counts as another visit.
 */
package qsbk.app.live.ui.bag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

@Route(path = ARouterConstants.Path.Live.STORE)
public class MarketActivity extends BaseActivity {

    /**
     * Public so the generated injector can assign it; it stays 0, the first tab, when no
     * "mall_tab" extra is supplied.
     */
    public int mSelectedTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets the layout's own colours show through.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatServiceHelper.onEvent("mobile_store_page_visit");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_market;
    }

    @Override
    protected void initView() {
        // Must run before the container fragment is built below; otherwise newInstance would
        // receive the default 0 instead of the requested tab.
        ARouter.getInstance().inject(this);
        // The light-status-bar flag asks for dark status icons, to match the light header colour
        // set below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setTitle(getString(R.string.market));
        setUp();
        findViewById(R.id.header).setBackgroundColor(getResources().getColor(R.color.market_background_color));
        View headerDivider = findViewById(R.id.header_divider);
        headerDivider.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(headerDivider, View.GONE);
        final TextView actionText = findViewById(R.id.tv_action);
        actionText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(actionText, View.VISIBLE);
        actionText.setText(R.string.my_bag);
        actionText.setTextColor(ContextCompat.getColor(this, R.color.text_color_content));
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                BagActivity.launch(getActivity());
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MarketContainerFragment containerFragment = MarketContainerFragment.newInstance(mSelectedTab);
        FragmentTransaction addTransaction = transaction.add(R.id.fragment, containerFragment);
        VdsAgent.onFragmentTransactionAdd(transaction, R.id.fragment, containerFragment, addTransaction);
        // commitAllowingStateLoss lets the add go ahead even after the activity state has been
        // saved, at the cost of the fragment not being restored from that state.
        addTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.market_background_color;
    }

    /**
     * Neither launch overload puts a "mall_tab" extra, so both open on the first tab; the
     * for-result variant does nothing when the activity is null.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MarketActivity.class));
    }

    public static void launch(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(new Intent(activity, MarketActivity.class), requestCode);
        }
    }
}
