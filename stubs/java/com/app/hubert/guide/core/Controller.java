// Stand-in for the NewbieGuide library (not served): shows a guide's first page over its anchor (a
// dimmed layer with the highlights cut out and their layouts beside them) and remembers, by label,
// that it was shown.
package com.app.hubert.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.List;

public class Controller {
    private final Context mContext;
    private final String mLabel;
    private final boolean mAlwaysShow;
    private final ViewGroup mAnchor;
    private final List<GuidePage> mPages;
    private FrameLayout mLayer;

    public Controller(Context context, String label, boolean alwaysShow, View anchor, List<GuidePage> pages) {
        mContext = context;
        mLabel = label;
        mAlwaysShow = alwaysShow;
        mAnchor = (ViewGroup) anchor;
        mPages = new ArrayList<>(pages);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
    }

    public boolean hasShown() {
        return prefs().getBoolean(mLabel, false);
    }

    public Controller show() {
        if (mPages.isEmpty() || mAnchor == null || !mAlwaysShow && hasShown()) {
            return this;
        }
        // Only the first page is shown here, unlike NewbieGuide, which moves on to the next added
        // page after each one.
        final GuidePage page = mPages.get(0);
        mLayer = new Layer(mContext, page);
        mAnchor.addView(mLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayer.post(() -> {
            if (mLayer == null) return;
            for (HighLight h : page.highLights) {
                if (h.options != null && h.options.relativeGuide != null) {
                    mLayer.addView(h.options.relativeGuide.getGuideLayout(mLayer, h.getRectF(mAnchor), this));
                }
            }
        });
        mLayer.setOnClickListener(v -> {
            for (HighLight h : page.highLights) {
                if (h.options != null && h.options.onClickListener != null) {
                    h.options.onClickListener.onClick(v);
                    return;
                }
            }
            if (page.everywhereCancelable) remove();
        });
        prefs().edit().putBoolean(mLabel, true).apply();
        return this;
    }

    public boolean isShowing() {
        return mLayer != null && mLayer.getParent() != null;
    }

    public void remove() {
        if (mLayer != null && mLayer.getParent() != null) {
            ((ViewGroup) mLayer.getParent()).removeView(mLayer);
        }
        mLayer = null;
    }

    @SuppressLint("ViewConstructor")
    private class Layer extends FrameLayout {
        private final GuidePage mPage;

        Layer(Context context, GuidePage page) {
            super(context);
            mPage = page;
            setWillNotDraw(false);
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The dim color also covers the highlights, because this stub clears no highlight
            // area, unlike NewbieGuide, which cuts each one out of the layer.
            canvas.drawColor(0xB3000000);
            for (HighLight h : mPage.highLights) {
                RectF rect = h.getRectF(mAnchor);
                if (h.options != null && h.options.onHighlightDrewListener != null) {
                    h.options.onHighlightDrewListener.onHighlightDrew(canvas, rect);
                }
            }
        }
    }
}
