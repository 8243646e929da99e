package qsbk.app.core.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.core.utils.LogUtils;

/**
 * A GridLayoutManager that survives the adapter changing under a running layout: the
 * inconsistency RecyclerView then throws is logged instead of crashing.
 */
public class SafeGridLayoutManager extends GridLayoutManager {

    public SafeGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.e("SafeGridLayoutManager", "onLayoutChildren", e);
        }
    }
}
