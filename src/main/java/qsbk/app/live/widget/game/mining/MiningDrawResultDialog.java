/*
 * Dialog announcing a big prize: it shows the user's avatar when there is one and a message
 * formatted from the user's name and the item's n and c fields, and the confirm button dismisses
 * it.
 */
package qsbk.app.live.widget.game.mining;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * A big prize dug in the room: who dug it and what.
 */
public class MiningDrawResultDialog extends BaseDialog {
    private final LiveUser mUser;
    private final MiningConfig.MineItem mItem;

    public MiningDrawResultDialog(LiveBaseActivity activity, LiveUser user, MiningConfig.MineItem item) {
        super(activity);
        mUser = user;
        mItem = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_mining_draw_result_dialog;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getWidthFactor() {
        // Passed to BaseDialog as the dialog's width factor, together with the centred gravity
        // above.
        return 0.8f;
    }

    @Override
    protected void initView() {
        SimpleDraweeView avatar = $(R.id.iv_avatar);
        // With a null user or empty avatar the image is left as the layout defines it.
        if (mUser != null && !TextUtils.isEmpty(mUser.avatar)) {
            avatar.setImageURI(mUser.avatar);
        }
        TextView tvContent = $(R.id.tv_content);
        // A null user or name becomes an empty string; mItem is dereferenced directly, so the
        // constructor must receive a non-null item.
        tvContent.setText(getContext().getString(R.string.live_game_mining_big_prize,
                mUser != null && mUser.name != null ? mUser.name : "", mItem.n, mItem.c));
        $(R.id.btn_confirm).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void initData() {
    }
}
