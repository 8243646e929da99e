/*
 * Hands RecyclerView a fixed pixel inset for each item, which it then lays out with that gap on
 * every side.
 */
package qsbk.app.core.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same space around every item.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public SpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each side gets the full space, so two neighbouring items end up twice as far apart: with
        // 8 that is 16 between them.
        outRect.set(mSpace, mSpace, mSpace, mSpace);
    }
}
