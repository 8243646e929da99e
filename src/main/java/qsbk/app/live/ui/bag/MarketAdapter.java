/*
 * Binds each LiveMarketViewModel to an item_market row shared by the market and backpack lists.
 * The goods state picks the action button's text and background. Whether the row is on the
 * backpack page decides which validity line and buttons appear. Cover taps go to an optional
 * MarketItemClickListener, while the action button is registered through the base adapter's
 * child-click mechanism.
 */
package qsbk.app.live.ui.bag;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMarketViewModel;
import qsbk.app.live.utils.StringFormatExtensionsKt;

public class MarketAdapter extends BaseRecyclerViewAdapter {

    /**
     * May be null, in which case cover taps do nothing.
     */
    private MarketItemClickListener listener;

    public MarketAdapter(Context context, List<LiveMarketViewModel> data) {
        super(context, data);
    }

    public void setMarketItemClickListener(MarketItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_market;
    }

    @Override
    protected void updateData(int position, ViewHolder holder, int itemType, Object model) {
        LiveMarketViewModel viewModel = (LiveMarketViewModel) model;

        AppUtils.getInstance().getImageProvider().loadWebpImage(holder.getView(R.id.iv_cover), viewModel.getValidUrl());

        holder.setText(R.id.tv_name, viewModel.getName())
                .setText(R.id.tv_price, String.valueOf(viewModel.getPrice()))
                .setText(R.id.market_valid_time, StringFormatExtensionsKt.extFormatValidDay(viewModel.getValidTime()))
                .setText(R.id.backpack_valid_time, viewModel.getExpireDay())
                .setText(R.id.tv_price_desc, viewModel.getGoodsCount() > 0 ? "X" + viewModel.getGoodsCount() : viewModel.getDesc());
        // backpack_valid_time is set twice in this chain; the later call decides, so it is visible
        // only on the backpack page with a non-empty expiry. The market validity line needs a
        // non-backpack page and a validTime of 0 or more.
        holder.setVisible(R.id.backpack_valid_time, TextUtils.isEmpty(viewModel.getExpireDay()))
                .setVisible(R.id.market_valid_time, !viewModel.isBackpackPage() && viewModel.getValidTime() >= 0)
                .setVisible(R.id.backpack_valid_time, viewModel.isBackpackPage() && !TextUtils.isEmpty(viewModel.getExpireDay()))
        .setVisible(R.id.is_using, viewModel.isUsing())
                .setGone(R.id.tv_price, viewModel.getGoodsState() == 1)
                .setGone(R.id.tv_buy, !viewModel.isBackpackPage() && TextUtils.equals(viewModel.getPageType(), "join_scene") || viewModel.isBackpackPage())
                .setGone(R.id.tv_price_desc, (viewModel.getGoodsState() != 1));

        // The button's clicks go through the base adapter's child-click handling, not through
        // MarketItemClickListener.
        holder.addOnClickListener(R.id.tv_buy);
        // States 1, 2, 11 and 12 map to buy, detail, use and stop, each with its own background.
        // Any other state shows "not open" and makes the button non-clickable.
        if (viewModel.getGoodsState() == 1) {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.buy));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_equip);
        } else if (viewModel.getGoodsState() == 2) {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.detail_info));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_equip);
        } else if (viewModel.getGoodsState() == 11) {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.action_use));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_equip);
        } else if (viewModel.getGoodsState() == 12) {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.action_stop));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_action_stop);
        } else {
            holder.setText(R.id.tv_buy, mContext.getString(R.string.not_open));
            holder.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_not_open);
            holder.getView(R.id.tv_buy).setClickable(false);
        }

        // Set again on every bind, so a recycled row's listener always refers to the item now
        // bound.
        holder.getView(R.id.iv_cover).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (listener != null) {
                listener.onItemClick(viewModel);
            }
        });
    }

    public interface MarketItemClickListener {
        void onItemClick(LiveMarketViewModel viewModel);
    }
}
