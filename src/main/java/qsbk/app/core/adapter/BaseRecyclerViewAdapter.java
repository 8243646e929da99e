/*
 * Adapts BaseQuickAdapter so a subclass supplies a layout id per view type and binds in updateData
 * instead of convert. updateData also receives the data position and the view type. Holders are
 * this class's ViewHolder, made by inflating getLayoutId(viewType).
 */
package qsbk.app.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;

/**
 * Adapter base of the app's lists: a layout per view type and one bind call per item.
 */
public abstract class BaseRecyclerViewAdapter<T> extends BaseQuickAdapter<T, BaseRecyclerViewAdapter.ViewHolder> {

    public BaseRecyclerViewAdapter(Context context, List<T> data) {
        super(data);
        mContext = context;
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void updateData(int position, ViewHolder holder, int viewType, T item);

    @Override
    protected ViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, getLayoutId(viewType));
    }

    @Override
    protected ViewHolder createBaseViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder.getItemViewType() != HEADER_VIEW) {
            // Subtracts the header row: with a header present, adapter position 3 binds data item
            // 2.
            int dataPosition = position - getHeaderLayoutCount();
            updateData(dataPosition, holder, holder.getItemViewType(), getItem(dataPosition));
        }
    }

    /**
     * Left empty because onBindViewHolder here never calls convert.
     */
    @Override
    protected void convert(ViewHolder holder, T item) {
    }

    public static class ViewHolder extends BaseViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
