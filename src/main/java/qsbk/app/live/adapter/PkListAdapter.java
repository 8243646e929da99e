/*
 * Lists PK anchors, each row showing an avatar, an optional newbie tag, a name and an action
 * button. The button has three states. While the anchor is cooling down it shows a disabled
 * countdown that turns into the invite button when it finishes. For a set of listed statuses it is
 * the invite button at once. For any other status it is a disabled in-PK label. Invite taps are
 * reported to two tracking libraries and then passed to the listener given through
 * setOnClickListener.
 */
package qsbk.app.live.adapter;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.PkAnchor;
import qsbk.app.live.ui.LiveBaseActivity;

public class PkListAdapter extends RecyclerView.Adapter<PkListAdapter.ViewHolder>{

    /**
     * Used only as the context for inflating rows.
     */
    private LiveBaseActivity mLiveBaseActivity;
    /**
     * Held by reference; getItemCount treats null as an empty list.
     */
    private ArrayList<PkAnchor> mDatas;

    private OnClickListener mListener;

    public PkListAdapter(LiveBaseActivity activity, ArrayList<PkAnchor> datas) {
        mLiveBaseActivity = activity;
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mLiveBaseActivity).inflate(R.layout.item_pk_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PkAnchor data = mDatas.get(position);
        // A reused holder's earlier countdown is stopped, so it cannot relabel this row.
        if (holder.mCoolDownTimer != null) {
            holder.mCoolDownTimer.cancel();
            holder.mCoolDownTimer = null;
        }
        // A null entry returns without binding, and no earlier timer runs because it was cancelled
        // above.
        if (data != null) {
            holder.mAvatar.setImageURI(data.Avatar);
            // The tag is hidden with GONE when there is no icon, so a reused row does not keep
            // another anchor's tag.
            if (!TextUtils.isEmpty(data.NewbieIcon)) {
                holder.mTag.setImageURI(data.NewbieIcon);
                holder.mTag.setVisibility(View.VISIBLE);
            } else {
                holder.mTag.setVisibility(View.GONE);
            }
            holder.mName.setText(data.Name);
            // CoolDown is in seconds. For CoolDown 5, the timer runs 5000 ms with a tick every 500
            // ms, and the label shows millisUntilFinished / 1000 truncated, so at 4600 ms it shows
            // 4.
            if (data.CoolDown > 0) {
                holder.mAction.setText(AppUtils.getString(R.string.live_pk_cool_down, data.CoolDown));
                holder.mAction.setTextSize(12);
                holder.mAction.setTextColor(Color.parseColor("#9A94A1"));
                // Removing the background and the click listener makes the button inert during
                // cooldown.
                holder.mAction.setBackgroundResource(0);
                holder.mAction.setOnClickListener(null);
                // The timer is stored on the holder, so the next bind of this holder can cancel
                // it.
                holder.mCoolDownTimer = new CountDownTimer(data.CoolDown * 1000, 500) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        holder.mAction.setText(AppUtils.getString(R.string.live_pk_cool_down, millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        // When the cooldown ends the button takes the invite look whatever
                        // PKStatus is, matching the invite branch below.
                        holder.mAction.setText(R.string.live_pk_initial);
                        holder.mAction.setTextSize(14);
                        holder.mAction.setTextColor(Color.parseColor("#FFFFFF"));
                        holder.mAction.setBackgroundResource(R.drawable.bg_dialog_pk_list_btn);
                        holder.mAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both tracking calls run before the listener, on every tap.
                                Tracker.onClick(v);
                                VdsAgent.onClick(this, v);
                                // mListener is read at tap time, so a listener set after binding
                                // still receives the click, and a null one drops it.
                                if (mListener != null) {
                                    mListener.onClick(data);
                                }
                            }
                        });
                    }
                }.start();
            } else if (data.PKStatus == 0 || data.PKStatus == 5 || data.PKStatus == 2 || data.PKStatus == 3 || data.PKStatus == 10) {
                holder.mAction.setText(R.string.live_pk_initial);
                holder.mAction.setTextSize(14);
                holder.mAction.setTextColor(Color.parseColor("#FFFFFF"));
                holder.mAction.setBackgroundResource(R.drawable.bg_dialog_pk_list_btn);
                holder.mAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        VdsAgent.onClick(this, v);
                        if (mListener != null) {
                            mListener.onClick(data);
                        }
                    }
                });
            } else {
                // The in-PK label has no background and no click listener, so it cannot start an
                // invite.
                holder.mAction.setText(R.string.live_pk_ing);
                holder.mAction.setTextSize(14);
                holder.mAction.setTextColor(Color.parseColor("#9A94A1"));
                holder.mAction.setBackgroundResource(0);
                holder.mAction.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView mAvatar;
        public SimpleDraweeView mTag;
        public TextView mName;
        public TextView mAction;
        /**
         * Public so onBindViewHolder can cancel the countdown of a reused holder before starting a
         * new one.
         */
        public CountDownTimer mCoolDownTimer;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            mTag = (SimpleDraweeView) itemView.findViewById(R.id.iv_tag);
            mName = (TextView) itemView.findViewById(R.id.tv_name);
            mAction = (TextView) itemView.findViewById(R.id.tv_action);
        }
    }

    /**
     * Receives the anchor bound to the row whose invite button was tapped.
     */
    public interface OnClickListener {
        void onClick(PkAnchor pkAnchor);
    }
}
