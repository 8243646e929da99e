/*
 * Builds a titleless dialog in onCreate. It sets the subclass layout, then applies gravity, dim
 * and size from the overridable getters to the window, and only then calls initView followed by
 * initData, so both can find views. getBaseContext unwraps wrappers around the construction
 * context to reach an activity.
 */
package qsbk.app.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import qsbk.app.core.R;
import qsbk.app.core.utils.WindowUtils;

/**
 * A dialog with its own layout: subclasses give the layout and fill it; the window's place, size
 * (fractions of the screen) and dim come from the overridable getters.
 */
public abstract class BaseDialog extends Dialog {
    private final Context mBaseContext;

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog);
        mBaseContext = context;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content, or the
        // window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(cancelOutside());
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = getGravity();
            lp.dimAmount = getDimAmount();
            float w = getWidthFactor(), h = getHeightFactor();
            // A factor above 0 is a share of the screen: 0.8 on a 1080 px wide screen gives 864
            // px. Zero, the default, means full width and wrap-content height.
            lp.width = w > 0 ? (int) (WindowUtils.getScreenWidth() * w) : WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = h > 0 ? (int) (WindowUtils.getScreenHeight() * h) : WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        initView();
        initData();
    }

    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    protected boolean cancelOutside() {
        return true;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    protected float getHeightFactor() {
        return 0;
    }

    protected float getWidthFactor() {
        return 0;
    }

    /** The context the dialog was made with (the host activity). */
    public Context getBaseContext() {
        Context context = mBaseContext;
        // Stops at the first Activity, at a context that is not a wrapper, or at a wrapper with no
        // base, and returns that context.
        while (!(context instanceof android.app.Activity) && context instanceof ContextWrapper
                && ((ContextWrapper) context).getBaseContext() != null) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }
}
