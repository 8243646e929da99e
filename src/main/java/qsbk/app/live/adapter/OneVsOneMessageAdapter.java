/*
 * Binds each live message into a one-vs-one chat row. The row has a name line, which is blank for
 * system messages and may show a small game icon for game response messages, and a content line
 * whose colour depends on the message kind. The base quick adapter supplies the holder, and
 * convert fills it for each position.
 */
package qsbk.app.live.adapter;

import android.widget.TextView;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOVOGameRequestMessage;
import qsbk.app.live.model.LiveOVOGameResponseMessage;

public class OneVsOneMessageAdapter extends BaseQuickAdapter<LiveMessage, BaseViewHolder> {

    private static final String TAG = OneVsOneMessageAdapter.class.getSimpleName();

    private static final int TEXT_COLOR_SYSTEM = -9109768;
    private static final int TEXT_COLOR_GIFT = -3778;
    private static final int TEXT_COLOR_MESSAGE = -1;

    public OneVsOneMessageAdapter(List<LiveMessage> data) {
        super(R.layout.item_one_vs_one_message, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveMessage item) {
        // 0 means no drawable, so a row that is not a game response clears any icon left on a
        // reused name view.
        int nameIconResId = 0;
        if (item instanceof LiveOVOGameResponseMessage) {
            int gameType = ((LiveOVOGameResponseMessage) item).getGameType();
            // The game type constants come from the request message class, while only response
            // messages are checked here; other game types keep no icon.
            if (gameType == LiveOVOGameRequestMessage.TRUE_WORDS) {
                nameIconResId = R.drawable.live_true_words_btn_small;
            } else if (gameType == LiveOVOGameRequestMessage.ONE_VS_ONE) {
                nameIconResId = R.drawable.live_one_vs_one_btn_small;
            }
        }
        // 设置名字 & 如果是系统信息则隐藏文字
        if (item.isSystemMessage()) {
            helper.setText(R.id.ovo_msg_item_tv_name, "");
            helper.setGone(R.id.ovo_msg_item_tv_name, false);
        } else {
            // The trailing space keeps the name visually apart from the content text.
            helper.setText(R.id.ovo_msg_item_tv_name, String.format("%s ", item.getUserName()));
            helper.setGone(R.id.ovo_msg_item_tv_name, true);
            TextView name = helper.getView(R.id.ovo_msg_item_tv_name);
            name.setCompoundDrawablesWithIntrinsicBounds(nameIconResId, 0, 0, 0);
        }
        helper.setText(R.id.ovo_msg_item_tv_content, item.getContent());
        // System status is tested first, so a message that is both system and gift gets
        // TEXT_COLOR_SYSTEM; only non-system gift messages get TEXT_COLOR_GIFT.
        int color = item.isSystemMessage() ? TEXT_COLOR_SYSTEM : item.isGiftMessage() ? TEXT_COLOR_GIFT : TEXT_COLOR_MESSAGE;
        helper.setTextColor(R.id.ovo_msg_item_tv_content, color);
    }
}
