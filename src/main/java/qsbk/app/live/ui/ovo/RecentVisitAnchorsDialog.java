/*
 * Centered dialog listing recently visited anchors, sized to 90% width and 80% height, with a 0.5
 * background dim. Each row shows avatar, name and state text, plus a call button whose label
 * depends on whether the anchor is live. Tapping a row closes the dialog and opens that author's
 * user page. Tapping the call button closes it and forwards the click to the listener given at
 * construction. The list passed in is shared with the adapter, and both click handlers index it by
 * adapter position.
 */
package qsbk.app.live.ui.ovo;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.utils.Utils;

/**
 * 最近访问主播列表对话框
 */

public class RecentVisitAnchorsDialog extends BaseDialog {

    /**
     * The same list object backs the adapter, so click positions index into it directly.
     */
    private final List<OneVsOne> mItems;
    /**
     * May be null; then a call-button tap only closes the dialog.
     */
    private final BaseQuickAdapter.ExOnItemClickListener<OneVsOne> mItemClickListener;

    public RecentVisitAnchorsDialog(@NonNull Context context, List<OneVsOne> items, BaseQuickAdapter.ExOnItemClickListener<OneVsOne> itemClickListener) {
        super(context);
        this.mItems = items;
        this.mItemClickListener = itemClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_one_vs_one_recent_visit_anchors_dialog;
    }

    @Override
    protected void initView() {

        // Rounds the container's corners with a 10dp radius.
        Utils.setCornerAfterLollipop(findViewById(R.id.container), WindowUtils.dp2Px(10));

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecentVisitAnchorsAdapter adapter = new RecentVisitAnchorsAdapter(getContext(), mItems);
        adapter.setOnItemClickListener(new BaseQuickAdapter.ExOnItemClickListener<OneVsOne>() {
            @Override
            public void onItemClick(BaseQuickAdapter<OneVsOne, BaseViewHolder> adapter, View v, int position) {
                // Closes the dialog before opening the user page.
                dismiss();
                OneVsOne one = mItems.get(position);
                // The cast requires the base context to be an Activity, otherwise it throws
                // ClassCastException.
                AppUtils.getInstance().getUserInfoProvider().toUserPage((Activity) getBaseContext(), one.author);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.ExOnItemChildClickListener<OneVsOne>() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<OneVsOne, BaseViewHolder> adapter, View v, int position) {
                // Only btn_call is registered for child clicks, and this id check ignores any
                // other child.
                if (v.getId() == R.id.btn_call) {
                    dismiss();
                    if (mItemClickListener != null) {
                        // The outer listener gets the adapter position, which maps to the same
                        // index in mItems.
                        mItemClickListener.onItemClick(adapter, v, position);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Tells RecyclerView that its own size does not depend on the adapter contents, so item
        // changes skip a full relayout.
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getHeightFactor() {
        return 0.80f;
    }

    @Override
    protected float getWidthFactor() {
        return 0.9f;
    }

    private static class RecentVisitAnchorsAdapter extends BaseRecyclerViewAdapter<OneVsOne> {

        public RecentVisitAnchorsAdapter(Context context, List<OneVsOne> list) {
            super(context, list);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.live_one_vs_one_recent_visit_anchors_item;
        }

        @Override
        protected void updateData(int viewType, ViewHolder holder, int position, OneVsOne one) {
            // Each item needs a non-null author, or binding throws a NullPointerException.
            holder.setImageURI(R.id.iv_avatar, one.author.getAvatar());
            holder.setText(R.id.tv_name, one.author.getName());
            holder.setText(R.id.tv_content, one.state);
            // live == 1 shows the watch-live label; any other value shows the video-chat label.
            holder.setText(R.id.btn_call, one.live == 1 ? "观看直播" : "视频聊天");
            // Registers the button for the child-click listener set in initView.
            holder.addOnClickListener(R.id.btn_call);
        }
    }
}
