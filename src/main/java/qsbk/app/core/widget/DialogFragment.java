/*
 * Builds an AlertDialog from a SimpleDialog.Builder's style, title, message and button labels, and
 * routes each button click back to the builder together with this fragment.
 */
package qsbk.app.core.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Shows a SimpleDialog.Builder's dialog and hands its button clicks back to the builder.
 */
public class DialogFragment extends androidx.fragment.app.DialogFragment {
    private SimpleDialog.Builder mBuilder;

    public static DialogFragment newInstance(SimpleDialog.Builder builder) {
        DialogFragment fragment = new DialogFragment();
        // The builder is kept only in a field, not in the fragment arguments, so it is lost when
        // the system recreates the fragment.
        fragment.mBuilder = builder;
        fragment.setCancelable(builder.mCancelable);
        return fragment;
    }

    public SimpleDialog.Builder getBuilder() {
        return mBuilder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mBuilder == null) {
            // recreated without its builder: nothing to show
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        AlertDialog.Builder b = new AlertDialog.Builder(requireActivity(), mBuilder.mStyleRes);
        // Each part is added only when its text is non-empty, so an empty label leaves that button
        // out.
        if (!TextUtils.isEmpty(mBuilder.mTitle)) b.setTitle(mBuilder.mTitle);
        if (!TextUtils.isEmpty(mBuilder.mMessage)) b.setMessage(mBuilder.mMessage);
        if (!TextUtils.isEmpty(mBuilder.mPositive)) b.setPositiveButton(mBuilder.mPositive, (d, w) -> mBuilder.onPositiveActionClicked(this));
        if (!TextUtils.isEmpty(mBuilder.mNegative)) b.setNegativeButton(mBuilder.mNegative, (d, w) -> mBuilder.onNegativeActionClicked(this));
        return b.create();
    }
}
