/*
 * A bottom panel that lists gifts in a four-column grid and reports taps to a listener.
 * initGiftView rebuilds the grid from the config's first gift category, using the audio categories
 * when the type is TYPE_AUDIO. select keeps one item highlighted and flagged in the shared
 * GiftData objects. show builds the grid lazily on first display, so setGiftType has to be called
 * before that first show or before an explicit initGiftView. Balance, recharge and send taps all
 * go through the listener, which can be null and is cleared by releaseResource.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.WindowUtils;

/**
 * The gift panel of a live screen: the config's gifts (those of the first category, audio rooms
 * theirs), the balance, a send button and a way to recharge. The chosen gift is selected and told
 * to the listener.
 */
public class GiftBox extends LinearLayout {
    /**
     * Callbacks for the panel's taps. Every click handler checks for null first, so taps after
     * releaseResource do nothing.
     */
    public interface GiftBoxListener {
        void onGiftItemClick(GiftData giftData);

        void doSendGift();

        void toPayActivity();
    }

    /**
     * The setGiftType value that makes initGiftView read the audio gift categories; any other
     * value, including the default 0, uses the ordinary ones.
     */
    public static final int TYPE_AUDIO = 2;

    private GiftBoxListener mListener;
    private int mGiftType;
    private final GridLayout mGrid;
    private final TextView mBalanceView;
    private final TextView mFirstChargeView;
    private final List<GiftData> mGifts = new ArrayList<>();
    private GiftData mSelected;

    public GiftBox(Context context) {
        this(context, null);
    }

    public GiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xEE000000);
        // A clickable panel consumes taps on its background, so they do not reach the views
        // beneath it.
        setClickable(true);
        int pad = WindowUtils.dp2Px(10);
        setPadding(pad, pad, pad, pad);
        ScrollView scroll = new ScrollView(context);
        mGrid = new GridLayout(context);
        mGrid.setColumnCount(4);
        scroll.addView(mGrid);
        // The grid scrolls inside a fixed 180dp height; with 72dp items, about two and a half rows
        // are visible.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, WindowUtils.dp2Px(180)));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mBalanceView = new TextView(context);
        mBalanceView.setTextColor(Color.WHITE);
        mBalanceView.setOnClickListener(v -> {
            if (mListener != null) mListener.toPayActivity();
        });
        bar.addView(mBalanceView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mFirstChargeView = new TextView(context);
        mFirstChargeView.setTextColor(0xFFFFF13E);
        mFirstChargeView.setText("充值");
        mFirstChargeView.setPadding(pad, 0, pad, 0);
        mFirstChargeView.setOnClickListener(v -> {
            if (mListener != null) mListener.toPayActivity();
        });
        bar.addView(mFirstChargeView);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> {
            if (mListener != null) mListener.doSendGift();
        });
        bar.addView(send);
        addView(bar);
        setVisibility(GONE);
    }

    public void setGiftType(int type) {
        // Only initGiftView reads this, so a change takes effect at the next rebuild of the grid.
        mGiftType = type;
    }

    public void setGiftBoxListener(GiftBoxListener listener) {
        mListener = listener;
    }

    /** Gifts are paid with diamonds (not package coins). */
    public boolean isUsingDiamond() {
        // Returns true whatever the state; no balance or type is consulted.
        return true;
    }

    public void initGiftView() {
        // The list and the views are cleared together, so the grid's child order keeps matching
        // mGifts.
        mGifts.clear();
        mGrid.removeAllViews();
        List<GiftCategory> categories = mGiftType == TYPE_AUDIO ? ConfigInfoUtil.instance().getAudioGiftCategories()
                : ConfigInfoUtil.instance().getGiftCategories();
        // Only the first category's order is used. A null or empty category list, or a null order,
        // leaves the grid empty.
        if (categories != null && !categories.isEmpty() && categories.get(0).order != null) {
            for (Long id : categories.get(0).order) {
                GiftData gift = ConfigInfoUtil.instance().getGiftDataById(id);
                // Ids that the config cannot resolve are skipped, so the grid can hold fewer items
                // than the order lists.
                if (gift != null) mGifts.add(gift);
            }
        }
        for (final GiftData gift : mGifts) {
            // These GiftData objects come from the config and are shared, so clearing the flag
            // here drops any selection left over from an earlier build.
            gift.selected = false;
            TextView item = new TextView(getContext());
            item.setTextColor(Color.WHITE);
            item.setGravity(Gravity.CENTER);
            item.setText(gift.gn + "\n" + gift.pr + "钻");
            int w = WindowUtils.dp2Px(72);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = w;
            lp.height = w;
            item.setLayoutParams(lp);
            item.setOnClickListener(v -> select(gift, v));
            mGrid.addView(item);
        }
        setBalanceView(AppUtils.getInstance().getUserInfoProvider().getBalance(), AppUtils.getInstance().getUserInfoProvider().getPackageCoin());
    }

    private void select(GiftData gift, View view) {
        // Every cell's highlight and every gift's flag are reset first, so exactly one item is
        // marked after a tap.
        for (int i = 0; i < mGrid.getChildCount(); i++) mGrid.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
        for (GiftData g : mGifts) g.selected = false;
        gift.selected = true;
        mSelected = gift;
        view.setBackgroundColor(0x55FFFFFF);
        // The listener is told only after the flags and the highlight are updated, so it sees the
        // new selection.
        if (mListener != null) mListener.onGiftItemClick(gift);
    }

    public List<GiftData> getGifts() {
        // Returns the list itself rather than a copy; initGiftView clears and refills this same
        // object.
        return mGifts;
    }

    public void setBalanceView(long balance, long packageCoin) {
        // For example, balance 120 with packageCoin 0 reads "余额: 120钻", and with packageCoin 5 it
        // reads "余额: 120钻  背包: 5".
        mBalanceView.setText("余额: " + balance + "钻" + (packageCoin > 0 ? "  背包: " + packageCoin : ""));
    }

    public void hideFirstCharge() {
        mFirstChargeView.setVisibility(GONE);
    }

    public void show() {
        // While the list is empty, every show retries the build, for instance when the config had
        // no gifts the first time.
        if (mGifts.isEmpty()) initGiftView();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void releaseResource() {
        // Only the listener is dropped; the views and gifts stay, so the panel can still be shown
        // but its taps do nothing.
        mListener = null;
    }
}
