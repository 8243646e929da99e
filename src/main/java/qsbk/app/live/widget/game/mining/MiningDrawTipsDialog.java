/*
 * Confirmation dialog before a paid dig, showing either the given text or a cost message built
 * from the price. Confirm can turn the prompt off for the current mine through a preference key
 * that differs for gold and silver, then dismisses and calls the listener; cancel only dismisses.
 */
package qsbk.app.live.widget.game.mining;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * Asks before a paid dig: what it costs; "don't ask again" turns the question off for that mine.
 */
public class MiningDrawTipsDialog extends BaseDialog {
    private final boolean isGoldMine;
    private final String mContent;
    private final int mPrice;
    private View.OnClickListener mConfirmListener;

    public MiningDrawTipsDialog(LiveBaseActivity activity, boolean goldMine, String content, int price) {
        super(activity);
        isGoldMine = goldMine;
        mContent = content;
        mPrice = price;
    }

    public void setOnConfirmBtnClickListener(View.OnClickListener listener) {
        mConfirmListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_mining_draw_tips_dialog;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getWidthFactor() {
        return 0.8f;
    }

    @Override
    protected void initView() {
        TextView tvContent = $(R.id.tv_content);
        // Null content falls back to the formatted cost string with the price as its argument.
        tvContent.setText(mContent != null ? mContent : getContext().getString(R.string.live_game_mining_cost, mPrice));
        $(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        $(R.id.btn_confirm).setOnClickListener(v -> {
            CheckBox noMore = $(R.id.cb_no_more);
            // Checked means the per-mine key, with "gold" or "silver" inserted, is set to false;
            // cancel never writes it, even when the box is checked.
            if (noMore.isChecked()) {
                PreferenceUtils.instance().putBoolean(String.format("live_game_mining_show_%s_draw_tips", isGoldMine ? "gold" : "silver"), false);
            }
            // The dialog is dismissed before the listener runs, and the listener receives the
            // confirm button as its view.
            dismiss();
            if (mConfirmListener != null) {
                mConfirmListener.onClick(v);
            }
        });
    }

    @Override
    protected void initData() {
    }
}
