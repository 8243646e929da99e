/*
 * Each view holder carries the cell that made its view. onCreateViewHolder asks the subclass for a
 * cell by view type and inflates it through performCreate. onBindViewHolder hands the item at the
 * position to that same cell. The list is held by reference, so the caller's changes show after
 * the usual notify calls.
 */
package qsbk.app.common.widget.cell;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.common.widget.BaseRecyclerCell;

/**
 * Shows a list through cells: {@link #onCreateCell} makes the cell of a view type, the cell shows the item.
 */
public abstract class CellAdapter extends RecyclerView.Adapter<CellAdapter.CellHolder> {

    protected final List<?> mItems;

    public CellAdapter(List<?> items) {
        mItems = items;
    }

    public abstract BaseRecyclerCell<?> onCreateCell(ViewGroup parent, int type);

    @Override
    public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerCell<?> cell = onCreateCell(parent, viewType);
        return new CellHolder(cell, cell.performCreate(parent));
    }

    /**
     * The raw cast skips type checks, so the subclass must pair each view type with a cell that
     * fits the items of that type.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(CellHolder holder, int position) {
        ((BaseRecyclerCell) holder.cell).performUpdate(position, mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class CellHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps the cell so that binding reaches the object that found the views in its onCreate.
         */
        final BaseRecyclerCell<?> cell;

        CellHolder(BaseRecyclerCell<?> cell, android.view.View view) {
            super(view);
            this.cell = cell;
        }
    }
}
