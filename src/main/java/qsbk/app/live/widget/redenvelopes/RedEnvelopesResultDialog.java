/*
 * Dialog showing the outcome of grabbing a red envelope, driven by a
 * LiveRobRedEnvelopesResultMessage. A positive coin amount shows the content panel with that
 * amount and a button that switches to the record panel and loads the record list; otherwise the
 * failed panel is shown. The up arrow switches back from records to content. The record list is a
 * RefreshRecyclerView whose refresh logic supplies the URL, the envelope id and a page size of 20.
 * It parses the response, rewrites avatars from templates and fills the count label. Every click
 * handler reports to Tracker and VdsAgent before acting, and every visibility change is mirrored
 * with VdsAgent.onSetViewVisibility.
 */
package qsbk.app.live.widget.redenvelopes;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.RedEnvelopesRecordAdapter;
import qsbk.app.live.model.LiveRedEnvelopesRecord;
import qsbk.app.live.model.LiveRedEnvelopesRecordResponse;
import qsbk.app.live.model.LiveRobRedEnvelopesResultMessage;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.ui.NetworkUnavailableTipActivity;

public class RedEnvelopesResultDialog extends BaseDialog {

    private View ivClose;
    private ImageView ivTitle;
    private View ivUp;
    private View llContent;
    private View btnViewOthers;
    private TextView tvDiamond;
    private View llFailed;
    private View llRecord;
    private TextView tvSize;
    private RefreshRecyclerView mRecyclerView;

    /**
     * Source of the coin amount and the envelope id; initData() and the request params dereference
     * it, so it must not be null.
     */
    private LiveRobRedEnvelopesResultMessage message;

    public RedEnvelopesResultDialog(Context context, LiveRobRedEnvelopesResultMessage message) {
        super(context);
        this.message = message;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_red_envelopes_result_dialog;
    }

    @Override
    protected void initView() {
        ivClose = $(R.id.iv_close);
        ivTitle = $(R.id.iv_title);
        ivUp = $(R.id.iv_up);
        llContent = $(R.id.ll_content);
        btnViewOthers = $(R.id.btn_view_others);
        tvDiamond = $(R.id.tv_diamond);
        llFailed = $(R.id.ll_failed);
        llRecord = $(R.id.ll_record);
        tvSize = $(R.id.tv_size);
        mRecyclerView = $(R.id.recyclerview);
    }

    @Override
    protected void initData() {
        getWindow().setWindowAnimations(R.style.SimpleDialog_RedEnvelopes);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                VdsAgent.onClick(this, view);
                dismiss();
            }
        });

        // Only a coin amount above zero counts as success. Zero or a negative value shows the
        // failed panel, and in that branch btnViewOthers gets no click listener.
        long diamond = message.getCoin();
        if (diamond > 0) {
            llContent.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(llContent, View.VISIBLE);
            llFailed.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(llFailed, View.GONE);

            tvDiamond.setText(String.valueOf(diamond));
            btnViewOthers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    VdsAgent.onClick(this, view);
                    // Switches to the record panel: the up arrow appears, content hides and
                    // records show, then the record list loads if it is still empty.
                    ivUp.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(ivUp, View.VISIBLE);
                    llContent.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(llContent, View.GONE);
                    llRecord.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(llRecord, View.VISIBLE);
                    doGetRedEnvelopesRecord();
                }
            });
        } else {
            llContent.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(llContent, View.GONE);
            llFailed.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(llFailed, View.VISIBLE);
        }

        // Reverses the view-others switch by hiding the arrow and records and showing the content
        // panel again.
        ivUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                VdsAgent.onClick(this, view);
                ivUp.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(ivUp, View.GONE);
                llContent.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(llContent, View.VISIBLE);
                llRecord.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(llRecord, View.GONE);
            }
        });

        // Tag passed to the RefreshRecyclerView, set before its refresh logic is built.
        mRecyclerView.setRefreshTag(RedEnvelopesResultDialog.class.getSimpleName());
        mRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<LiveRedEnvelopesRecord>() {
            @Override
            public List<LiveRedEnvelopesRecord> onSuccess(BaseResponse response) {
                // A missing response or missing items yields a null list, which is returned as is.
                LiveRedEnvelopesRecordResponse recordResponse = response.getResponse(new TypeToken<LiveRedEnvelopesRecordResponse>(){});
                List<LiveRedEnvelopesRecord> result = recordResponse!=null ? recordResponse.items : null;
                if (result!=null) {
                    // Each record's avatar is rewritten in place through templateReplace using the
                    // user's template; records without a user are skipped.
                    for (int i=0; i<result.size(); i++) {
                        LiveUser user = result.get(i).user;
                        if (user!=null)
                            user.avatar = ConfigInfoUtil.templateReplace(user.template, user.avatar);
                    }
                }

                // Both numbers fall back to 0 when the response or its info is absent; e.g.
                // foldCount 3 and count 10 fill the size string with "3" and "10".
                int foldCount = recordResponse!=null && recordResponse.info!=null ? recordResponse.info.foldCount : 0;
                int count = recordResponse!=null && recordResponse.info!=null ? recordResponse.info.count : 0;
                tvSize.setText(AppUtils.getString(R.string.live_red_envelopes_size, String.valueOf(foldCount), String.valueOf(count)));

                return result;
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<LiveRedEnvelopesRecord> data) {
                return new RedEnvelopesRecordAdapter(getContext(), data);
            }

            @Override
            public String getRequestUrl() {
                return UrlConstants.LIVE_RED_ENVELOPES_RECORD;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> map = new HashMap<>();
                // The request asks for records of this message's envelope, 20 at a time.
                map.put("id", String.valueOf(message.getRedEnvelopesId()));
                map.put("count", "20");
                return map;
            }

            @Override
            public void onSolutionClick() {
                // Opens the network-unavailable tip screen when the list's solution action is
                // tapped.
                NetworkUnavailableTipActivity.launch(getContext());
            }
        });
    }

    private void doGetRedEnvelopesRecord() {
        // A refresh is forced only while the list is empty, so reopening the record panel after a
        // successful load does not request it again.
        if (mRecyclerView.getItems().isEmpty())
            mRecyclerView.forceRefresh();
    }

    @Override
    protected float getDimAmount() {
        // The backdrop behind the dialog is dimmed to 0.6, and the dialog is centred.
        return 0.6f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getWidthFactor() {
        return 0;
    }
}
