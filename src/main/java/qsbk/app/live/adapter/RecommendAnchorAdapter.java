/*
 * Binds a list of CommonVideo entries into recommended-anchor rows that show avatar, location,
 * name and online count. A tap on a row opens that live room and closes the current screen. The
 * RecyclerView inflates a row once per ViewHolder, which caches the four child views.
 * onBindViewHolder then resets each of those views on every bind, because holders are reused
 * across positions.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;

public class RecommendAnchorAdapter extends RecyclerView.Adapter<RecommendAnchorAdapter.ViewHolder> {

    /**
     * Held as a Context but always built from an Activity, because the click handler casts it back
     * to Activity.
     */
    private Context mContext;
    /**
     * Shared with the caller rather than copied; it may be null, in which case the list shows no
     * rows.
     */
    private List<CommonVideo> mItems;

    public RecommendAnchorAdapter(Activity context, List<CommonVideo> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.recommend_anchor_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CommonVideo video = mItems.get(position);
        // A row whose author is null is left blank and does nothing on a tap, so a recycled holder
        // shows nothing of what it last showed.
        if (null == video.author) {
            holder.itemView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.itemView, View.INVISIBLE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        // Each visibility change is echoed to VdsAgent right after the real call so the two stay
        // in step; keep each pair together when editing.
        holder.itemView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(holder.itemView, View.VISIBLE);
        // An empty head URL clears the avatar.
        if (!TextUtils.isEmpty(video.author.headurl)) {
            holder.ivAvatar.setImageURI(Uri.parse(video.author.headurl));
        } else {
            holder.ivAvatar.setImageURI((Uri) null);
        }
        if (!TextUtils.isEmpty(video.author.location)) {
            holder.loc.setText(video.author.location);
            holder.loc.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.loc, View.VISIBLE);
        } else {
            holder.loc.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.loc, View.GONE);
        }
        if (!TextUtils.isEmpty(video.author.name)) {
            holder.name.setText(video.author.name);
            holder.name.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.name, View.VISIBLE);
        } else {
            // The name hides with INVISIBLE while the location uses GONE, so a missing name keeps
            // its space in the row but a missing location collapses.
            holder.name.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.name, View.INVISIBLE);
        }

        if (video.visitors_count > 0) {
            holder.onlineNum.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.onlineNum, View.VISIBLE);
            // A count of 12 shows as 12 followed by the user_info_online string; a zero or
            // negative count hides the view.
            holder.onlineNum.setText(video.visitors_count + mContext.getString(R.string.user_info_online));
        } else {
            holder.onlineNum.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.onlineNum, View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                // Opens the chosen room first, then closes this screen: a LivePullActivity ends
                // its own live session through toCloseLive, and any other activity just finishes.
                AppUtils.getInstance().getUserInfoProvider().toLive((Activity) mContext, video);
                if (mContext instanceof LivePullActivity) {
                    ((LivePullActivity) mContext).toCloseLive();
                } else {
                    ((Activity) mContext).finish();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return mItems != null ? mItems.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView loc;
        public TextView name;
        public TextView onlineNum;

        public ViewHolder(View view) {
            super(view);
            ivAvatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            loc = (TextView) view.findViewById(R.id.location);
            name = (TextView) view.findViewById(R.id.name);
            onlineNum = (TextView) view.findViewById(R.id.num);
        }
    }

}
