/*
 * Backs a RecyclerView with a data list, optionally preceded by one header row that wraps any
 * number of header views in a vertical LinearLayout. Adapter positions therefore equal data
 * positions plus getHeaderLayoutCount(), which is 0 or 1, and every method that converts between
 * the two adds or subtracts it. onCreateViewHolder inflates item holders, links them to this
 * adapter and wires item taps. BaseViewHolder.addOnClickListener routes child taps back through
 * onChildClick.
 */
package qsbk.app.core.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of items with optional header views above them. Subclasses bind an item in
 * {@link #convert}; item and child taps go to the listeners with the item's data position.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * View type reserved for the header row; a subclass item type equal to this value would be
     * treated as the header.
     */
    public static final int HEADER_VIEW = 0x00000111;

    public interface ExOnItemClickListener<T> {
        void onItemClick(BaseQuickAdapter<T, BaseViewHolder> adapter, View view, int position);
    }

    public interface ExOnItemChildClickListener<T> {
        void onItemChildClick(BaseQuickAdapter<T, BaseViewHolder> adapter, View view, int position);
    }

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected int mLayoutResId;
    /**
     * Never null after construction: a null list passed in is replaced by an empty one.
     */
    protected List<T> mData;

    /**
     * Created by the first addHeaderView and kept afterwards, even once emptied.
     */
    private LinearLayout mHeaderLayout;
    private ExOnItemClickListener<T> mOnItemClickListener;
    private ExOnItemChildClickListener<T> mOnItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /** Appends item to the data and shows it. */
    public void addItem(T item) {
        mData.add(item);
        // Adapter position of the new last item: with a header and 4 items, it is 1 + 4 - 1 = 4.
        notifyItemInserted(getHeaderLayoutCount() + mData.size() - 1);
    }

    public T getItem(int position) {
        // Out-of-range positions give null rather than throwing, so callers that pass such a
        // position must handle null.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setOnItemClickListener(ExOnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(ExOnItemChildClickListener<T> listener) {
        mOnItemChildClickListener = listener;
    }

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderLayout.addView(header);
        notifyDataSetChanged();
    }

    /**
     * Makes view the only header; setting the header it already is changes nothing.
     */
    public void setHeaderView(View header) {
        // The early return avoids removing and re-adding the same view, and the full refresh that
        // would follow.
        if (mHeaderLayout != null && mHeaderLayout.getChildCount() == 1 && mHeaderLayout.getChildAt(0) == header) {
            return;
        }
        if (mHeaderLayout != null) {
            mHeaderLayout.removeAllViews();
        }
        // A view can have only one parent, so it is detached from wherever it sits before going
        // into the header layout.
        if (header.getParent() != null) {
            ((ViewGroup) header.getParent()).removeView(header);
        }
        addHeaderView(header);
    }

    public void removeAllHeaderView() {
        if (getHeaderLayoutCount() > 0) {
            mHeaderLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public int getHeaderLayoutCount() {
        // All header views share one row, so the count is 1 whenever the header layout has any
        // child, however many there are.
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) {
            return HEADER_VIEW;
        }
        return getDefItemViewType(position - getHeaderLayoutCount());
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    /**
     * In a grid the header takes a whole row.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a default span lookup is replaced. A lookup the caller set is kept, and the header
        // then gets no full row from here.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            if (manager.getSpanSizeLookup() instanceof GridLayoutManager.DefaultSpanSizeLookup) {
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return getItemViewType(position) == HEADER_VIEW ? manager.getSpanCount() : 1;
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        // The one header layout is reused as the header holder's view. It is first detached from
        // any earlier parent, such as a previous RecyclerView, because adding a view that already
        // has a parent throws.
        if (viewType == HEADER_VIEW) {
            if (mHeaderLayout.getParent() != null) {
                ((ViewGroup) mHeaderLayout.getParent()).removeView(mHeaderLayout);
            }
            return createBaseViewHolder(mHeaderLayout);
        }
        final K holder = onCreateDefViewHolder(parent, viewType);
        holder.setAdapter(this);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not at creation, because the holder is recycled
            // across items. A negative result, from the header row or from NO_POSITION (-1), is
            // ignored.
            int position = holder.getAdapterPosition() - getHeaderLayoutCount();
            if (mOnItemClickListener != null && position >= 0) {
                mOnItemClickListener.onItemClick(self(), v, position);
            }
        });
        return holder;
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return createBaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
    }

    /**
     * Holders are plain {@link BaseViewHolder}s unless a subclass makes its own type.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (holder.getItemViewType() != HEADER_VIEW) {
            convert(holder, getItem(position - getHeaderLayoutCount()));
        }
    }

    /**
     * Called from BaseViewHolder child taps; it uses the same header offset and negative-position
     * guard as item taps.
     */
    void onChildClick(BaseViewHolder holder, View view) {
        int position = holder.getAdapterPosition() - getHeaderLayoutCount();
        if (mOnItemChildClickListener != null && position >= 0) {
            mOnItemChildClickListener.onItemChildClick(self(), view, position);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private BaseQuickAdapter<T, BaseViewHolder> self() {
        return (BaseQuickAdapter) this;
    }
}
