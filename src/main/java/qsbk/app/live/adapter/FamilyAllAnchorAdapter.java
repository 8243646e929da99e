/*
 * A RecyclerView adapter that shows one row per FamilyAnchorData. Each row is inflated from
 * item_family_anchor, and the avatar, name and support text are bound from the list at that
 * position. The family id passed in is only stored.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.FamilyAnchorData;

/**
 * The anchors a family supports: avatar, name and support text.
 */
public class FamilyAllAnchorAdapter extends RecyclerView.Adapter<FamilyAllAnchorAdapter.ViewHolder> {

    private final Activity mActivity;
    private final List<FamilyAnchorData> mData;
    private final long mFamilyId;

    /**
     * The caller's list is kept itself, not copied, so changes to it appear after the caller sends
     * a notify call.
     */
    public FamilyAllAnchorAdapter(Activity activity, List<FamilyAnchorData> data, long familyId) {
        mActivity = activity;
        mData = data;
        mFamilyId = familyId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_family_anchor, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position must be within mData; the row count comes from the same list.
        FamilyAnchorData data = mData.get(position);
        // The avatar and name come only from u, so a null u skips both.
        if (data.u != null) {
            holder.avatar.setImageURI(data.u.headurl);
            holder.name.setText(data.u.name);
        }
        // a is shown as given, whether or not u is present.
        holder.support.setText(data.a);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the three child views once for each inflated row, so binding does not search the
     * layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name, support;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.tv_name);
            support = itemView.findViewById(R.id.tv_support);
        }
    }
}
