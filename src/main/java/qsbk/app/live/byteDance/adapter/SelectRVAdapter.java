package qsbk.app.live.byteDance.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list with one selected row (mSelect, -1 for none).
 */
public abstract class SelectRVAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected int mSelect;

    public void setSelect(int select) {
        if (mSelect != select) {
            mSelect = select;
            notifyDataSetChanged();
        }
    }
}
