/*
 * Wraps an item view with a per-holder cache of child views keyed by id, so repeated binds look
 * each id up once, and offers chained setters built on getView. The adapter that created the
 * holder is stored through setAdapter, so child taps registered with addOnClickListener can reach
 * that adapter's child-click listener.
 */
package qsbk.app.core.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder that caches its views by id and offers chained setters for them.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private BaseQuickAdapter<?, ?> mAdapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    void setAdapter(BaseQuickAdapter<?, ?> adapter) {
        mAdapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast to V is unchecked: asking for the wrong view type fails with a
        // ClassCastException at the caller's assignment.
        return (V) view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }

    public BaseViewHolder setImageURI(int viewId, String uri) {
        com.facebook.drawee.view.SimpleDraweeView view = getView(viewId);
        view.setImageURI(uri);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int resId) {
        android.widget.ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /**
     * Hidden views keep their space (INVISIBLE).
     */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * Hidden views leave their space (GONE).
     */
    public BaseViewHolder setGone(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * A tap on this child goes to the adapter's child-click listener.
     */
    public BaseViewHolder addOnClickListener(int viewId) {
        View view = getView(viewId);
        // The view is null when the id is not in this item's layout; then nothing is wired and the
        // chain continues.
        if (view != null) {
            view.setClickable(true);
            view.setOnClickListener(v -> {
                // mAdapter is set only by BaseQuickAdapter.onCreateViewHolder for item holders, so
                // taps on a holder made any other way do nothing.
                if (mAdapter != null) {
                    mAdapter.onChildClick(this, v);
                }
            });
        }
        return this;
    }
}
