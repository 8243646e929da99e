// Stand-in for the NewbieGuide library (not served): builds a guide for an activity or fragment.
package com.app.hubert.guide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuide {
    public static Builder with(Activity activity) {
        return new Builder(activity, activity.getWindow().getDecorView());
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireContext(), fragment.requireActivity().getWindow().getDecorView());
    }

    public static class Builder {
        private final Context mContext;
        private View mAnchor;
        private String mLabel = "guide";
        private boolean mAlwaysShow;
        private final List<GuidePage> mPages = new ArrayList<>();

        Builder(Context context, View anchor) {
            mContext = context;
            mAnchor = anchor;
        }

        public Builder setLabel(String label) {
            mLabel = label;
            return this;
        }

        public Builder alwaysShow(boolean alwaysShow) {
            mAlwaysShow = alwaysShow;
            return this;
        }

        public Builder anchor(View anchor) {
            mAnchor = anchor;
            return this;
        }

        public Builder addGuidePage(GuidePage page) {
            mPages.add(page);
            return this;
        }

        public Controller build() {
            return new Controller(mContext, mLabel, mAlwaysShow, mAnchor, mPages);
        }

        public Controller show() {
            return build().show();
        }
    }
}
