/*
 * Sets up the dialog in three steps. onCreateView removes the title bar, applies
 * isCanOutCancelable and inflates the layout. onViewCreated calls initViews and then bindView on
 * the same root. onStart sizes the window. Subclasses supply the layout and the two setup steps,
 * and may override the size or the outside-tap behaviour.
 */
package qsbk.app.common.widget.fragdialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog of {@link #getLayoutId()} sized {@link #getWidth()} x {@link #getHeight()}; its views are set up once
 * the content view exists.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract int getLayoutId();

    protected abstract void initViews(View root);

    protected abstract void bindView(View root);

    protected int getWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected boolean isCanOutCancelable() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is embedded instead of shown as a dialog, and then
        // the window settings are skipped.
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(isCanOutCancelable());
        }
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs first, so bindView can use the views it found.
        initViews(view);
        bindView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // Sized in onStart, once the dialog's window exists and is shown; both defaults wrap
            // the content.
            dialog.getWindow().setLayout(getWidth(), getHeight());
        }
    }
}
