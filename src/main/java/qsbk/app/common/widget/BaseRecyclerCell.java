package qsbk.app.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One cell of a {@link qsbk.app.common.widget.cell.CellAdapter} list: its view comes from {@link #getLayoutId()},
 * {@link #onCreate()} finds the views once, {@link #onUpdate()} shows each item bound to it.
 */
public abstract class BaseRecyclerCell<T> {

    private View mCellView;
    private T mItem;
    private int mPosition;

    public abstract int getLayoutId();

    public abstract void onUpdate();

    public void onCreate() {
    }

    public final View performCreate(ViewGroup parent) {
        mCellView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        onCreate();
        return mCellView;
    }

    public final void performUpdate(int position, T item) {
        mPosition = position;
        mItem = item;
        onUpdate();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) mCellView.findViewById(id);
    }

    public T getItem() {
        return mItem;
    }

    public int getPosition() {
        return mPosition;
    }

    public View getCellView() {
        return mCellView;
    }

    public Context getContext() {
        return mCellView.getContext();
    }
}
