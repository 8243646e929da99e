// Stand-in for Android-PickerView (not served): the options in a plain single-choice dialog; the
// submit button reports the chosen one (first wheel only).
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final OptionsPickerBuilder mBuilder;
    private List<T> mOptions = new ArrayList<>();
    private int mSelected;
    private AlertDialog mDialog;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
    }

    public void setPicker(List<T> options) {
        mOptions = options != null ? options : new ArrayList<>();
    }

    /**
     * This stub lists the options in a single-choice dialog and adds the first label to the end of
     * each item, unlike Android-PickerView, which shows scrolling wheels.
     */
    public void show() {
        CharSequence[] items = new CharSequence[mOptions.size()];
        for (int i = 0; i < items.length; i++) items[i] = mOptions.get(i) + mBuilder.label;
        mDialog = new AlertDialog.Builder(mBuilder.context)
                .setSingleChoiceItems(items, mSelected, (d, which) -> mSelected = which)
                .setPositiveButton(mBuilder.submitText, (d, w) -> {
                    if (!mOptions.isEmpty()) mBuilder.listener.onOptionsSelect(mSelected, 0, 0, null);
                })
                .setNegativeButton(mBuilder.cancelText, null)
                .setCancelable(mBuilder.outSideCancelable)
                .show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) mDialog.dismiss();
    }
}
