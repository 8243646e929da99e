/*
 * Chooses each item's layout from the item itself: getDefItemViewType asks the item for its type,
 * and onCreateDefViewHolder inflates the layout registered for that type with addItemType.
 */
package qsbk.app.core.adapter.base.multi;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;

/**
 * An adapter whose items each pick their layout by {@link MultiItemEntity#getItemType()}; the
 * layouts are registered with {@link #addItemType(int, int)}.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final SparseIntArray mLayouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        mLayouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = getItem(position);
        // A null item, from an out-of-range position, falls back to type 0.
        return item != null ? item.getItemType() : super.getDefItemViewType(position);
    }

    @Override
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // An unregistered type yields layout id 0, the SparseIntArray default.
        return createBaseViewHolder(parent, mLayouts.get(viewType));
    }
}
