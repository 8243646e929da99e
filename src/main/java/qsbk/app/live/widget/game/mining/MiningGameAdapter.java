/*
 * Binds each cell of a mine grid: an item with g above zero is shown as dug with its name and
 * count, any other item shows a shovel for the current mine type and "?". Taps on undug cells go
 * to an AdapterView.OnItemClickListener with a null parent, the holder's adapter position and the
 * item's i as the id.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.live.R;

/**
 * The cells of a mine: a dug cell shows its prize, the others can be dug. A tap hands the cell's
 * index on as the id.
 */
public class MiningGameAdapter extends RecyclerView.Adapter<MiningGameAdapter.ViewHolder> {
    private final Context mContext;
    private final List<MiningConfig.MineItem> mItems;
    private AdapterView.OnItemClickListener mListener;
    private boolean isGoldMine;

    public MiningGameAdapter(Context context, List<MiningConfig.MineItem> items) {
        mContext = context;
        // The list is kept as passed, not copied; changes to it appear only after the caller
        // notifies the adapter.
        mItems = items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Only affects cells bound afterwards; already shown cells keep their shovel until rebound.
     */
    public void setMineType(boolean goldMine) {
        isGoldMine = goldMine;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mining_game, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MiningConfig.MineItem item = mItems.get(position);
        // Captured at bind time, so the click handler uses the dug state from the last bind until
        // the cell is bound again.
        boolean dug = item.g > 0;
        holder.tvItem.setBackgroundResource(dug ? R.drawable.live_game_mining_cell_dug
                : isGoldMine ? R.drawable.live_game_mining_shovel_gold : R.drawable.live_game_mining_shovel_silver);
        // A dug item with n "Rose" and c 3 shows "Rosex3".
        holder.tvItem.setText(dug ? item.n + "x" + item.c : "?");
        holder.itemView.setOnClickListener(v -> {
            // Taps on dug cells, or with no listener set, do nothing.
            if (mListener != null && !dug) {
                mListener.onItemClick(null, v, holder.getAdapterPosition(), item.i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvItem;

        ViewHolder(View view) {
            super(view);
            tvItem = view.findViewById(R.id.tv_item);
        }
    }
}
