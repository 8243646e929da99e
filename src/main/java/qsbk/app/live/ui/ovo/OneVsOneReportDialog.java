/*
 * Bottom dialog that reports the other party of a one-vs-one round. Tapping a reason button posts
 * that button's label as the comment, together with the round id and the reported user; the cancel
 * button only closes. Overriding dismiss also cancels any report request still pending, so closing
 * by any path drops a late success callback.
 */
package qsbk.app.live.ui.ovo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

/**
 * 双人聊-举报弹框
 */

public class OneVsOneReportDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Sent as round_id with every report.
     */
    private long mRoundId;
    private User mUser;

    /**
     * Holds the latest report request so that dismiss can cancel it; each tap replaces the
     * previous one.
     */
    private JsonObjectRequest mRequest;

    public OneVsOneReportDialog(@NonNull Context context, long roundId, User user) {
        super(context);
        this.mRoundId = roundId;
        this.mUser = user;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_one_vs_one_report_dialog;
    }

    @Override
    protected void initView() {
        // The five reason buttons and cancel all share the onClick below.
        $(R.id.btn_report_1).setOnClickListener(this);
        $(R.id.btn_report_2).setOnClickListener(this);
        $(R.id.btn_report_3).setOnClickListener(this);
        $(R.id.btn_report_4).setOnClickListener(this);
        $(R.id.btn_report_5).setOnClickListener(this);
        $(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        VdsAgent.onClick(this, v);
        // Cancel is matched by id before the Button check, so its text is never sent as a reason.
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v instanceof Button) {
            // The visible label text becomes the report comment.
            report((String) ((Button) v).getText());
        }
    }

    /**
     * @param comment 举报原因
     */
    private void report(String comment) {
        // to_id and to_source are sent as null when there is no user. The dialog closes with the
        // success toast only when the report succeeded.
        mRequest = NetworkRequestBuilder.url(UrlConstants.ONE_VS_ONE_REPORT).method(Request.Method.POST)
                .param("round_id", String.valueOf(mRoundId))
                .param("to_id", (mUser == null) ? null : String.valueOf(mUser.getOriginId()))
                .param("to_source", (mUser == null) ? null : String.valueOf(mUser.getOrigin()))
                .param("comment", comment)
                .onSuccess(new NetworkRequestBuilder.OnSuccess() {
                    @Override
                    public void call(JSONObject json) {
                        // dismiss also calls cancel on mRequest, which has already completed at
                        // this point.
                        dismiss();
                        ToastUtil.Short(R.string.share_report_success);
                    }
                })
                .isSilent(true).request();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Null until the first reason tap; cancelling keeps a request still in flight from
        // delivering its success callback.
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
