package qsbk.app.live.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same space between the cells of a grid and along its borders; a cell that spans the
 * whole row (a header) gets none.
 */
public class BorderSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public BorderSpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = 1;
        int spanIndex = 0;
        int spanSize = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            spanIndex = lp.getSpanIndex();
            spanSize = lp.getSpanSize();
        }
        if (spanSize >= spanCount && spanCount > 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // Each column gives up the same width: the left border's share falls as the right one grows.
        outRect.left = mSpace - spanIndex * mSpace / spanCount;
        outRect.right = (spanIndex + spanSize) * mSpace / spanCount;
        outRect.top = mSpace / 2;
        outRect.bottom = mSpace / 2;
    }
}
