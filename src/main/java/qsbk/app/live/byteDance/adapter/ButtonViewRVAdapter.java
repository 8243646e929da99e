/*
 * Binds ButtonItem entries to ButtonView rows and passes taps on to an OnItemClickListener. Two
 * maps, both read with the current type as a key, decide which row is marked selected and which
 * rows show a point. A tap must pass a fast-click guard and the optional availability check before
 * it reaches the listener.
 */
package qsbk.app.live.byteDance.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;
import java.util.Map;

import qsbk.app.core.utils.MapUtils;
import qsbk.app.live.R;
import qsbk.app.live.byteDance.model.ButtonItem;
import qsbk.app.live.byteDance.utils.CommonUtils;
import qsbk.app.live.byteDance.utils.ToastUtils;
import qsbk.app.live.byteDance.view.ButtonView;
import qsbk.app.live.presenter.ByteDanceRenderPresenter;

public class ButtonViewRVAdapter extends RecyclerView.Adapter<ButtonViewRVAdapter.ViewHolder> {

    private int mType;
    private List<ButtonItem> mItemList;
    /**
     * Maps a type to the selected node id or position; it stays null until setSelectMap, and while
     * null no row is selected.
     */
    private Map<Integer,Integer> mSelectMap;
    private Map<Integer,Float> mProgressMap;
    private OnItemClickListener mListener;
    private ByteDanceRenderPresenter.ICheckAvailableCallback mCheckAvailableCallback;

    class ViewHolder extends RecyclerView.ViewHolder {
        ButtonView bv;

        ViewHolder(View itemView) {
            super(itemView);
            bv = (ButtonView) itemView;
        }
    }


    public interface OnItemClickListener {
        void onItemClick(ButtonItem itemInfo, int position);
    }

    /**
     * Type 0 is used until setType changes it.
     */
    public ButtonViewRVAdapter(List<ButtonItem> items, OnItemClickListener listener) {
        this(items, listener, 0);
    }

    public ButtonViewRVAdapter(List<ButtonItem> items, OnItemClickListener listener, int type) {
        mItemList = items;
        mListener = listener;
        mType = type;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_button_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ButtonItem item = mItemList.get(position);
        holder.bv.setIcon(item.getIcon());
        holder.bv.setTitle(item.getTitle());
        holder.bv.setDesc(item.getDesc());
        // Example: mType 3 and map {3: 2} mark both the row at position 2 and any row whose node
        // id is 2; a missing key falls back to 0.
        holder.bv.change(null!=mSelectMap && (MapUtils.get(mSelectMap, mType, 0).intValue()==item.getNode().getId() || MapUtils.get(mSelectMap, mType, 0).intValue()==position));
        // Keys mix node ids and the type, so a positive value under the current type turns the
        // point on for every row.
        holder.bv.pointChange(null!=mProgressMap && (MapUtils.get(mProgressMap, item.getNode().getId(), 0.0F).floatValue()>0 || MapUtils.get(mProgressMap, mType, 0.0F).floatValue()>0));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                // Rapid repeat taps only show a toast and never reach the listener.
                if (CommonUtils.isFastClick()) {
                    ToastUtils.show("too fast click");
                    return;
                }

                // When the callback refuses the node id, the tap is dropped without any feedback.
                if (null != mCheckAvailableCallback &&
                        !mCheckAvailableCallback.checkAvailable(item.getNode().getId())) {
                    return;
                }

                mListener.onItemClick(item, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public void setItemList(List<ButtonItem> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public void setCheckAvailableCallback(ByteDanceRenderPresenter.ICheckAvailableCallback checkAvailableCallback) {
        mCheckAvailableCallback = checkAvailableCallback;
    }

    /**
     * Changing the type or either map does not refresh the rows; the new values show only at the
     * next bind.
     */
    public void setType(int type) {
        mType = type;
    }

    public void setProgressMap(Map<Integer, Float> progressMap) {
        mProgressMap = progressMap;
    }

    public void setSelectMap(Map<Integer, Integer> selectMap) {
        mSelectMap = selectMap;
    }

}
