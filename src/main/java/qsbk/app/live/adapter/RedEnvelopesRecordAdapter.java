/*
 * A RecyclerView adapter that shows one row per red-envelope record. Each row is inflated from
 * item_red_envelopes_record and bound to the record's user and coin amount. The list passed in may
 * be null, which shows as no rows.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveRedEnvelopesRecord;

/**
 * The users who robbed a red envelope: avatar, name and the coins each got.
 */
public class RedEnvelopesRecordAdapter extends RecyclerView.Adapter<RedEnvelopesRecordAdapter.ViewHolder> {

    private Context mContext;
    private List<LiveRedEnvelopesRecord> mItems;

    /**
     * Stores the caller's list itself; a null list is allowed, as getItemCount shows.
     */
    public RedEnvelopesRecordAdapter(Context context, List<LiveRedEnvelopesRecord> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_red_envelopes_record, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LiveRedEnvelopesRecord record = mItems.get(position);
        // With no user, neither the avatar nor the name is set; only the coin line is written.
        if (record.user != null) {
            // An empty or null avatar URL skips the image load.
            if (!TextUtils.isEmpty(record.user.avatar)) {
                holder.avatar.setImageURI(record.user.avatar);
            }
            holder.name.setText(record.user.name);
        }
        // The number is turned into text first, because passing an int to setText would look it up
        // as a string resource; 25 shows as "25".
        holder.coin.setText(String.valueOf(record.coin));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing and never calls bind.
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Holds the avatar, name and coin views, found once when the row is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView name;
        public TextView coin;

        public ViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar);
            name = view.findViewById(R.id.name);
            coin = view.findViewById(R.id.coin);
        }
    }
}
