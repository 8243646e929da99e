/*
 * Runs a fixed creation sequence for subclasses: window flags, layout, status bar colour, then
 * initView and initData. It also tracks whether the screen is resumed. It wraps the app-wide
 * handler for posting work and keeps one reusable progress dialog, which onDestroy dismisses.
 */
package qsbk.app.core.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import qsbk.app.core.R;

import qsbk.app.core.utils.AppUtils;

/**
 * Base of the core screens: inflates {@link #getLayoutId()}, then runs {@link #initView()} and {@link #initData()}.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Both flags start false, so neither is set before the first onResume.
     */
    public boolean isOnResume;
    public boolean isOnPause;

    private ProgressDialog mSavingDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isStatusBarTransparent()) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (isNeedImmersiveNavigationBar()) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(getLayoutId());
        if (getImmersiveStatusBarColor() != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, getImmersiveStatusBarColor()));
        }
        // initView runs first, so initData can rely on whatever initView set up.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
        isOnPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnResume = false;
        isOnPause = true;
    }

    /**
     * The status bar's colour (a colour resource), or 0 to leave it as the theme has it.
     */
    protected int getImmersiveStatusBarColor() {
        return 0;
    }

    /**
     * Wires the layout's header: its back button closes the screen.
     */
    protected void setUp() {
        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
    }

    /**
     * Shows the title in the layout's header.
     */
    public void setTitle(String title) {
        // A layout without tv_title still gets the Activity title set below.
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        super.setTitle(title);
    }

    public boolean isOnResume() {
        return isOnResume;
    }

    public androidx.fragment.app.FragmentActivity getActivity() {
        return this;
    }

    protected boolean isNeedImmersiveNavigationBar() {
        return false;
    }

    protected boolean isStatusBarTransparent() {
        return false;
    }

    /**
     * How much of the screen's bottom the navigation bar hides (0 when it is hidden or absent).
     */
    public int getNavigationHideHeight() {
        android.graphics.Rect r = new android.graphics.Rect();
        android.view.View decor = getWindow().getDecorView();
        decor.getWindowVisibleDisplayFrame(r);
        // This is the gap between the decor's bottom and the visible frame's bottom. For example,
        // decor 2000 and r.bottom 1880 give 120, which is under 2000/4 and is returned. A gap of
        // 800 is a quarter or more and gives 0.
        int hidden = decor.getHeight() - r.bottom;
        return hidden > 0 && hidden < decor.getHeight() / 4 ? hidden : 0;
    }

    public void postDelayed(Runnable r) {
        // Posts with zero delay on the app handler, the same as post.
        postDelayed(r, 0);
    }

    public void post(Runnable r) {
        // The handler belongs to the app, not the screen. Work posted here still runs after the
        // activity is gone unless it is removed with removeDelayed.
        AppUtils.getInstance().getHandler().post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        AppUtils.getInstance().getHandler().postDelayed(r, delayMillis);
    }

    public void removeDelayed(Runnable r) {
        // removeCallbacks drops every pending post of r on the shared handler, whoever posted it.
        AppUtils.getInstance().getHandler().removeCallbacks(r);
    }

    public void showSavingDialog() {
        showSavingDialog("");
    }

    public void showSavingDialog(int resId) {
        showSavingDialog(getString(resId));
    }

    public void showSavingDialog(String message) {
        // No dialog is shown for a finishing activity.
        if (isFinishing()) {
            return;
        }
        if (mSavingDialog == null) {
            mSavingDialog = new ProgressDialog(this);
            // One dialog is reused for every call and is not cancelable, so only hideSavingDialog
            // closes it.
            mSavingDialog.setCancelable(false);
        }
        mSavingDialog.setMessage(message);
        mSavingDialog.show();
    }

    public void hideSavingDialog() {
        if (mSavingDialog != null && mSavingDialog.isShowing()) {
            mSavingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive its window.
        hideSavingDialog();
        super.onDestroy();
    }
}
