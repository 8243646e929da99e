/*
 * Binds each entry of a list of FamilyRankData into a ranking row, and makes the row open
 * FamilyDetailActivity with that family's id, avatar, name and badge as extras. The list is held
 * by reference, not copied, so changes to it show once the owner notifies the adapter.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.FamilyRankData;
import qsbk.app.live.widget.family.FamilyLevelView;

/**
 * The rows of the weekly family ranking; a tap opens the family.
 */
public class FamilyRankAdapter extends RecyclerView.Adapter<FamilyRankAdapter.ViewHolder> {

    private final FragmentActivity mActivity;
    private final List<FamilyRankData> mData;

    public FamilyRankAdapter(FragmentActivity activity, List<FamilyRankData> data) {
        mActivity = activity;
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the activity's inflater and not attached to the parent, because
        // RecyclerView attaches rows itself.
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_family_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FamilyRankData data = mData.get(position);
        holder.rank.setText(String.valueOf(data.r));
        holder.avatar.setImageURI(data.c);
        holder.name.setText(data.n);
        // The value is formatted with Long.toString before going into the fame string, so 12345
        // gives "12345" with no grouping.
        holder.fame.setText(mActivity.getString(R.string.family_fame, Long.toString(data.f)));
        // u picks the trend icon: 0 hides it, a positive value shows the up arrow and a negative
        // one the down arrow. The image is set even when hidden, so a recycled row never keeps the
        // previous row's arrow.
        holder.change.setVisibility(data.u == 0 ? View.GONE : View.VISIBLE);
        holder.change.setImageResource(data.u > 0 ? R.drawable.live_rank_up : R.drawable.live_rank_down);
        // An empty b hides the level view, but the level and name are still set, so the view is
        // current if a later bind shows it.
        holder.level.setVisibility(TextUtils.isEmpty(data.b) ? View.GONE : View.VISIBLE);
        holder.level.setLevelAndName(data.l, data.b);
        // The listener captures this row's data, so each rebind replaces the previous target. The
        // avatar, name and badge extras use the keys FamilyDetailActivity reads.
        holder.itemView.setOnClickListener(v -> mActivity.startActivity(new Intent(mActivity, FamilyDetailActivity.class)
                .putExtra("familyId", data.i).putExtra("familyAvatar", data.c)
                .putExtra("familyName", data.n).putExtra("familyBadge", data.b)));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView rank, name, fame;
        final SimpleDraweeView avatar;
        final ImageView change;
        final FamilyLevelView level;

        /**
         * Looks each child up once per row view, so binding does no view searches.
         */
        ViewHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.rank_num);
            name = itemView.findViewById(R.id.live_gift_username);
            fame = itemView.findViewById(R.id.gift_num);
            avatar = itemView.findViewById(R.id.avatar);
            change = itemView.findViewById(R.id.rank_change_icon);
            level = itemView.findViewById(R.id.fl_level);
        }
    }
}
