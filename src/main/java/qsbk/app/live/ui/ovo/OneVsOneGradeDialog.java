/*
 * Shows a grade dialog after a one-to-one call and reports the chosen rating when submitted. It
 * shows the other party's avatar and name, the call length, and, for anchors, the coupons and
 * gifts earned. The call figures can be refreshed through updateCallData before or after the
 * dialog is shown; the view is updated only once it exists.
 */
package qsbk.app.live.ui.ovo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.User;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.DateUtil;
import qsbk.app.live.R;

/**
 * After a call: who it was with, how long it took, what it brought (coupons, gifts), and a grade
 * for it.
 */
public class OneVsOneGradeDialog extends Dialog {
    private final boolean isVideo;
    private final long mRoundId;
    private final boolean isAnchor;
    private final User mUser;
    /**
     * Duration and the two counts are not final because updateCallData can replace them after
     * construction.
     */
    private long mDuration;
    private long mCouponCount;
    private long mGiftCount;
    /**
     * Optional; when setCallRole has not been called, the grade event gets null for the role.
     */
    private String mCallRole;

    public OneVsOneGradeDialog(Activity activity, boolean isVideo, long roundId, boolean isAnchor, User user,
                               long duration, long couponCount, long giftCount) {
        super(activity, R.style.BaseDialog);
        this.isVideo = isVideo;
        mRoundId = roundId;
        this.isAnchor = isAnchor;
        mUser = user;
        mDuration = duration;
        mCouponCount = couponCount;
        mGiftCount = giftCount;
    }

    public void setCallRole(String callRole) {
        mCallRole = callRole;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_one_vs_one_grade_dialog);
        // Taps outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        if (mUser != null) {
            ((SimpleDraweeView) findViewById(R.id.iv_avatar)).setImageURI(mUser.getAvatar());
            ((TextView) findViewById(R.id.tv_name)).setText(mUser.getName());
        }
        findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            // The rating is cut to a whole number by the cast, so 3.5 stars is sent as 3.
            int score = (int) ((RatingBar) findViewById(R.id.rating)).getRating();
            StatServiceHelper.get().onCallGradeEvent(mUser, isVideo, mDuration, score, (int) mRoundId, mCallRole);
            dismiss();
        });
        showCallData();
    }

    public void updateCallData(long duration, long couponCount, long giftCount) {
        mDuration = duration;
        mCouponCount = couponCount;
        mGiftCount = giftCount;
        // Before onCreate has set the content view, the lookup returns null, so only the fields
        // change and onCreate shows them when it runs.
        if (findViewById(R.id.tv_call_duration) != null) {
            showCallData();
        }
    }

    private void showCallData() {
        ((TextView) findViewById(R.id.tv_call_duration)).setText(getContext().getString(R.string.live_one_vs_one_talk_duration, DateUtil.formatDuration(mDuration)));
        TextView income = findViewById(R.id.tv_call_income);
        // The income line is shown only to the anchor, but its text is filled in either way.
        income.setVisibility(isAnchor ? View.VISIBLE : View.GONE);
        income.setText(getContext().getString(R.string.live_one_vs_one_grade_income, mCouponCount, mGiftCount));
    }
}
