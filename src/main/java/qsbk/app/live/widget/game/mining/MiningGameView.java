/*
 * Runs a two-mine draw game panel inside a live room, where mine info, costs and free counts come
 * in g_-prefixed (gold) and s_-prefixed (silver) pairs. showContent loads the server config and
 * the scrolling notices. Tapping a grid cell goes from toDrawMine, through an optional cost
 * dialog, to onDrawMine, which posts a draw and applies the returned counts, item and balance.
 * Server pushes arrive through loadGameData and patch the shared item objects in place. mBoxId
 * selects which half of mConfig every view method reads, mDrawingMine blocks overlapping draws,
 * and a handler loop re-polls notices until hideContent or release removes it.
 */
package qsbk.app.live.widget.game.mining;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.model.LiveGameMiningUpdateMessage;
import qsbk.app.live.model.LiveGameMiningUpdateMessageContent;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.utils.GameStatHelper;
import qsbk.app.live.widget.game.GameView;

/**
 * 矿洞
 *
 */

public class MiningGameView extends GameView implements EmptyPlaceholderView.OnEmptyClickListener {
    private static final String TAG = "MiningGameView";

    /**
     * Replaced as a whole by each successful config load, while draws and pushes change its counts
     * and items in place; until the first load succeeds, s_mine_info is null and the code treats
     * that as "nothing loaded yet".
     */
    private MiningConfig mConfig = new MiningConfig();
    /**
     * Matched against the box views' tags and against g_mine_info.mine_tp, so after the first
     * config load it holds a server mine_tp rather than this default.
     */
    private String mBoxId = "1"; // 当前显示的矿洞id
    /**
     * Replaced by itv_ts from each notice response and multiplied by 1000 when scheduled, so a
     * value of 30 re-polls every 30000 ms.
     */
    private int mRefreshNoticeInterval = 60; // 刷新滚动公告间隔，单位为second
    /**
     * Set before a draw request is sent and cleared in onFinished, onFailed and the early exits,
     * so a second tap while a request is pending only shows a toast.
     */
    private boolean mDrawingMine = false;

    private MiningNotice mMiningNotice;
    private EmptyPlaceholderView mEmptyView;
    private MiningTextSwitcher mTextSwitcher;
    private View containerTab;
    private View ivTab;
    private View mItemBox1;
    private View mItemBox2;

    /**
     * Holds the same MineItem objects as the current mine info, so later in-place edits to
     * mineInfo.items appear after notifyDataSetChanged without refilling the list.
     */
    private List<MiningConfig.MineItem> mItems;
    private MiningGameAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private TextView tvHistory;
    private TextView tvFreeCount;

    private BaseDialog mResultDialog;
    private MiningDrawTipsDialog mTipsDialog;

    /**
     * Created lazily by getStatGameId, so every draw stat reported between two resets shares one
     * id.
     */
    private UUID mStatGameId;

    public MiningGameView(Context context) {
        super(context);
    }

    public MiningGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiningGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_mining;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        // The stored flag must equal exactly 1 to turn the balance switch on; a missing key reads
        // as 0, which means off.
        mBalanceSwitchOn = PreferenceUtils.instance().getInt("config_draw_package_on", 0) == 1;
        initBaseView();

        // Seeds the balance label from the cached user info before any config arrives.
        onUpdateBalance(AppUtils.getInstance().getUserInfoProvider().getBalance(),
                        AppUtils.getInstance().getUserInfoProvider().getPackageCoin());

        mTextSwitcher = (MiningTextSwitcher) findViewById(R.id.text_switcher);

        containerTab = findViewById(R.id.container_tab);
        ivTab = findViewById(R.id.iv_tab);

        mItemBox1 = findViewById(R.id.item_box_1);
        // The tag is the mine type sent to the server and compared with mBoxId; the first config
        // load replaces it with the real mine_tp.
        mItemBox1.setTag("1");
        mItemBox1.setOnClickListener(this);

        mItemBox2 = findViewById(R.id.item_box_2);
        mItemBox2.setTag("2");
        mItemBox2.setOnClickListener(this);

        mItems = new ArrayList<>();
        mAdapter = new MiningGameAdapter(getContext(), mItems);
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter-supplied id is sent unchanged as the mine_idx of the draw.
                toDrawMine(id + "", position);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.mine_items);
        // The grid uses five columns, so ten items fill two rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        tvHistory = (TextView) findViewById(R.id.tv_history);
        tvHistory.getPaint().setUnderlineText(true);
        tvHistory.getPaint().setAntiAlias(true);
        tvHistory.setOnClickListener(this);

        View balanceLayout = findViewById(R.id.ll_game_balance);
        balanceLayout.setBackgroundColor(0);
        ViewGroup.MarginLayoutParams balanceLP = (ViewGroup.MarginLayoutParams) balanceLayout.getLayoutParams();
        balanceLP.leftMargin = WindowUtils.dp2Px(5);

        tvFreeCount = (TextView) findViewById(R.id.tv_free_count);
        tvFreeCount.setOnClickListener(this);

        mEmptyView = (EmptyPlaceholderView) findViewById(R.id.empty);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Tapping the box that is already selected returns early, so the stat id, the item list
        // and the slider stay unchanged.
        if (vid == R.id.item_box_1 || vid == R.id.item_box_2) {
            String boxId = v.getTag().toString();
            if (TextUtils.equals(mBoxId, boxId)) {
                return;
            }
            mBoxId = boxId;

            mItemBox1.setSelected(false);
            mItemBox2.setSelected(false);
            v.setSelected(true);

            // 切换矿洞时重置statGameId
            resetStatGameId();
            // Rebuilds the grid, notices and free count for the newly selected box.
            onUpdateGameItems();

            // The slider animates only when both boxes are shown. For example, with a 300px
            // container, a 120px slider and 12dp equal to 36px, slideRange is 144: a gold box
            // moves it from 0 to 144, and a silver box moves it back from 144 to 0.
            if (mItemBox1.getVisibility() == View.VISIBLE &&
                mItemBox2.getVisibility() == View.VISIBLE) {
                boolean goldMine = isGoldMine(mBoxId);
                int slideRange = containerTab.getWidth() - ivTab.getWidth() - WindowUtils.dp2Px(12);
                int startX = goldMine ? 0 : slideRange;
                int endX = goldMine ? slideRange : 0;
                ObjectAnimator.ofFloat(ivTab, "translationX", startX, endX).setDuration(400).start();
            }
        } else if (vid == R.id.tv_history) {
            // 中奖历史
            String bigUrl = mConfig.big_url;
            if (!TextUtils.isEmpty(bigUrl)) {
                String key = "mine_tp";
                String value = mBoxId;
                // The mine type is appended with the right joiner, so a big_url without '?' gets
                // "?mine_tp=2" and one that already has a query gets "&mine_tp=2".
                String params = bigUrl.contains("?") ? "&" : "?";
                String realUrl = bigUrl + params + key + "=" + value;
                FullScreenWebActivity.launch(mActivity, realUrl);
            }
        } else if (vid == R.id.btn_help) {
            // 帮助
            String helpUrl = isGoldMine(mBoxId) ? UrlConstants.GAME_MINING_HELP_GOLD
                                                : UrlConstants.GAME_MINING_HELP_SILVER;
            // Which help page opens depends only on whether the current box is the gold mine.
            FullScreenWebActivity.launch(mActivity, helpUrl);
        } else if (vid == R.id.btn_mvp) {
            String myUrl = mConfig.my_url;
            if (!TextUtils.isEmpty(myUrl)) {
                String key = "mine_tp";
                String value = mBoxId;
                String params = myUrl.contains("?") ? "&" : "?";
                String realUrl = myUrl + params + key + "=" + value;
                FullScreenWebActivity.launch(mActivity, realUrl);
            }
        } else if (vid == R.id.tv_free_count) {
            // An empty configured toast falls back to the built-in shovel hint string.
            String freeCountToast = isGoldMine(mBoxId) ? mConfig.g_free_toast
                                                       : mConfig.s_free_toast;
            if (TextUtils.isEmpty(freeCountToast)) {
                ToastUtil.Short(R.string.live_game_mining_use_shovel_tips);
            } else {
                ToastUtil.Short(freeCountToast);
            }
        } else {
            // Ids not handled here, such as the balance switch, are passed to GameView.
            super.onClick(v);
        }
    }

    /**
     * Refills the shared item list from the current box's mine info, leaving it empty if that info
     * or its items are null. It then tells the adapter which mine type to render and swaps the
     * notice texts, unless no notices have loaded yet.
     */
    private void onUpdateGameItems() {
        final boolean goldMine = isGoldMine(mBoxId);

        mItems.clear();
        MiningConfig.MineInfo mineInfo = getMineInfo();
        if (mineInfo != null && mineInfo.items != null) {
            mItems.addAll(mineInfo.items);
        }

        mAdapter.setMineType(goldMine);
        mAdapter.notifyDataSetChanged();

        if (mMiningNotice != null) {
            mTextSwitcher.setTexts(goldMine ? mMiningNotice.g_records
                                            : mMiningNotice.s_records);
        }

        onUpdateFreeCount();
    }

    /**
     * Uses INVISIBLE rather than GONE at zero, so the label keeps its space in the layout.
     */
    private void onUpdateFreeCount() {
        final boolean goldMine = isGoldMine(mBoxId);

        final int freeCount = goldMine ? mConfig.g_free_cnt : mConfig.s_free_cnt;
        tvFreeCount.setCompoundDrawablesWithIntrinsicBounds(goldMine ? R.drawable.live_game_mining_shovel_gold
                                                                     : R.drawable.live_game_mining_shovel_silver, 0, 0, 0);
        // For example, a g_free_cnt of 2 on the gold box shows the gold shovel icon with a count
        // of 2.
        tvFreeCount.setText(String.format("免费挖矿次数: %d", freeCount));
        tvFreeCount.setVisibility(freeCount > 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * Free draws skip the cost path and send a price of 0. Paid draws show a confirm dialog while
     * the per-type preference (default true) is set; otherwise they draw at once at the configured
     * cost. Gold and silver use separate preference keys, so hiding one tip leaves the other tip
     * alone.
     */
    private void toDrawMine(final String itemId, final int position) {
        final boolean goldMine = isGoldMine(mBoxId);
        final int freeCount = goldMine ? mConfig.g_free_cnt : mConfig.s_free_cnt;
        if (freeCount > 0) {
            onDrawMine(itemId, 0);
            return;
        }

        String prefKey = String.format("live_game_mining_show_%s_draw_tips", goldMine ? "gold" : "silver");
        if (PreferenceUtils.instance().getBoolean(prefKey, true)) {
            String content = goldMine ? mConfig.g_cost_tips : mConfig.s_cost_tips;
            final int price = goldMine ? mConfig.g_cost : mConfig.s_cost;
            mTipsDialog = new MiningDrawTipsDialog(mActivity, goldMine, content, price);
            mTipsDialog.setOnConfirmBtnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The configured price is passed when the user confirms in the dialog.
                    onDrawMine(itemId, price);
                }
            });
            mTipsDialog.show();
        } else {
            onDrawMine(itemId, goldMine ? mConfig.g_cost : mConfig.s_cost);
        }
    }

    /**
     * A missing activity or a round_id of 0 (no mine info loaded) aborts without a request. In the
     * zero case the busy flag is cleared again, so a later tap can still draw.
     */
    private void onDrawMine(final String itemId, final int price) {
        if (mActivity == null) {
            return;
        }
        if (mDrawingMine) {
            ToastUtil.Short(R.string.request_committing);
            return;
        }

        mDrawingMine = true;

        MiningConfig.MineInfo mineInfo = getMineInfo();
        final long roundId = mineInfo != null ? mineInfo.round_id : 0;
        if (roundId == 0) {
            mDrawingMine = false;
            return;
        }

        NetRequest.getInstance().post(UrlConstants.GAME_MINING_DRAW, new Callback() {
            @Override
            public void onSuccess(final BaseResponse response) {
                final MiningDrawResult result = response.getResponse(new TypeToken<MiningDrawResult>() {});
                if (result != null) {
                    // Free counts from the server overwrite the local ones, so the label reflects
                    // the server even when the draw was paid.
                    mConfig.s_free_cnt = result.s_free_cnt;
                    mConfig.g_free_cnt = result.g_free_cnt;
                    onUpdateFreeCount();

                    MiningConfig.MineItem drawItem = result.draw_item;
                    if (drawItem != null) {
                        MiningConfig.MineInfo mineInfo = getMineInfo();
                        if (mineInfo != null && mineInfo.items != null) {
                            for (int i = 0; i < mineInfo.items.size(); ++i) {
                                MiningConfig.MineItem item = mineInfo.items.get(i);
                                // The drawn cell is found by its i field rather than its list
                                // position, and only its g and gi are copied; because mItems
                                // shares these objects, one notify redraws it.
                                if (item.i == drawItem.i) {
                                    item.g = drawItem.g;
                                    item.gi = drawItem.gi;
                                    break;
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // Shows the prize name and count, so n "gem" with c 3 reads "gemx3".
                        ToastUtil.Short(String.format("%sx%d", drawItem.n, drawItem.c));
                    }

                    mConfig.coin = result.coin;
                    mConfig.package_coin = result.package_coin;
                    // The new balance goes both to the shared user info and to this view's label.
                    AppUtils.getInstance().getUserInfoProvider().setBalance(result.coin, result.package_coin);
                    onUpdateBalance(result.coin, result.package_coin);

                    // Price is 0 for free draws, so the stats record what was actually charged.
                    statMine(result, price);
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mine_tp", mBoxId);
                params.put("mine_idx", itemId);
                if (mActivity != null) {
                    params.put("room_id", String.valueOf(mActivity.getRoomId()));
                }
                params.put("round_id", String.valueOf(roundId));
                // "0" requests payment in the diamond balance and "1" in the package balance,
                // following the current switch.
                params.put("coin_type", isUsingDiamond() ? "0" : "1");
                return params;
            }

            @Override
            public void onFinished() {
                mDrawingMine = false;
            }

            @Override
            public void onFailed(int status, String error) {
                // Status -295 triggers a config reload, but it still reaches the else branch below
                // and shows its error text.
                if (status == -295) {
                    onLoadConfig();
                }
                // With -275 the diamond balance opens the pay dialog, while the package balance
                // only shows a toast.
                if (status == -275 && mActivity != null) { // 余额不足
                    if (isUsingDiamond()) {
                        mActivity.showToPayDialog();
                    } else {
                        ToastUtil.Short(R.string.game_without_like);
                    }
                } else {
                    ToastUtil.Short(error);
                }
                mDrawingMine = false;
            }
        }, "lottery_draw", true);
    }

    private MiningConfig.MineInfo getMineInfo() {
        return getMineInfo(mBoxId);
    }

    /**
     * Any id that differs from the gold mine_tp, including an unknown one or every id when no gold
     * mine is configured, maps to the silver info.
     */
    private MiningConfig.MineInfo getMineInfo(String boxId) {
        return isGoldMine(boxId) ? mConfig.g_mine_info
                                 : mConfig.s_mine_info;
    }

    /**
     * 展示抽奖出大奖的结果
     *
     * @param user 中奖的用户
     * @param item 奖品
     */
    public void showDrawBigReward(final LiveUser user, final MiningConfig.MineItem item) {
        // Only items marked big == 1 qualify, and a countdown already on screen blocks a second
        // one. After one second the four-step countdown starts in any case, but the result dialog
        // appears only while the activity is resumed and not finishing, and it replaces a dialog
        // that is still open.
        final View containerCountDown = findViewById(R.id.container_count_down);
        if (mActivity == null || item == null || item.big != 1 ||
            containerCountDown.getVisibility() == View.VISIBLE) {
            return;
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                containerCountDown.setVisibility(View.VISIBLE);
                duration = 4;
                zoomInCountDownTimer();

                if (mActivity == null || mActivity.isFinishing() || !mActivity.isOnResume) {
                    return;
                }
                if (null != mResultDialog && mResultDialog.isShowing()) {
                    mResultDialog.dismiss();
                }
                mResultDialog = new MiningDrawResultDialog(mActivity, user, item);
                mResultDialog.setCanceledOnTouchOutside(false);
                mResultDialog.show();
                resetStatGameId();
            }
        }, 1000);
    }

    /**
     * Once the countdown ends it is hidden and the config is reloaded, which brings in the new
     * round after a big prize.
     */
    @Override
    protected void doCountDownFinish() {
        final View containerCountDown = findViewById(R.id.container_count_down);
        if (containerCountDown != null) {
            containerCountDown.setVisibility(View.GONE);
        }
        // 倒计时结束时，刷新矿洞配置
        if (mActivity != null) {
            onLoadConfig();
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        // Each time the panel opens, it fetches the config and restarts the notice polling.
        onLoad();
    }

    private void onLoad() {
        onLoadConfig();
        onLoadNotices();
    }

    private void onLoadConfig() {
        NetRequest.getInstance().get(UrlConstants.GAME_MINING_CONFIG, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", String.valueOf(mActivity.getRoomId()));
                return params;
            }

            @Override
            public void onPreExecute() {
                // The spinner appears only on the first load, so later refreshes keep the current
                // grid on screen.
                if (mConfig.s_mine_info == null) {
                    mEmptyView.showProgressBar();
                }
            }

            @Override
            public void onSuccess(final BaseResponse response) {
                // This has to be read before mConfig is replaced, because the new config's
                // s_mine_info would hide that this is the first load.
                boolean fetchDefault = (mConfig.s_mine_info == null);
                final MiningConfig config = response.getResponse(new TypeToken<MiningConfig>() {});
                if (config != null) {
                    mConfig = config;

                    int showFlag = mConfig.show_g;
                    // Bit 2 of show_g shows box 1 and bit 1 shows box 2: 3 shows both, 2 only box
                    // 1 and 1 only box 2.
                    mItemBox1.setVisibility((showFlag & 2) == 2 ? VISIBLE : GONE);
                    mItemBox2.setVisibility((showFlag & 1) == 1 ? VISIBLE : GONE);

                    if (fetchDefault) {
                        if (mConfig.s_mine_info != null) {
                            // On the first load the tags and mBoxId switch to the server's mine_tp
                            // values, and box 1 (silver) becomes the default selection.
                            mItemBox1.setTag(mConfig.s_mine_info.mine_tp);
                            mBoxId = mConfig.s_mine_info.mine_tp;
                            resetStatGameId();
                        }
                        if (mConfig.g_mine_info != null) {
                            mItemBox2.setTag(mConfig.g_mine_info.mine_tp);
                        }
                        mItemBox1.setSelected(true);
                        // When box 1 is hidden, box 2 loses its left margin and is clicked in
                        // code. This runs onClick, which selects the gold box and skips the slider
                        // because only one box is visible.
                        if (mItemBox1.getVisibility() == View.GONE) {
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mItemBox2.getLayoutParams();
                            lp.leftMargin = 0;
                            mItemBox2.performClick();
                        }
                    }

                    // Redraws the grid, notices and free count on every successful load, not just
                    // the first.
                    onUpdateGameItems();

                    long coin = mConfig.coin;
                    long packageCoin = mConfig.package_coin;
                    // The balance from the config replaces the cached balance and the label.
                    AppUtils.getInstance().getUserInfoProvider().setBalance(coin, packageCoin);
                    onUpdateBalance(coin, packageCoin);
                }
                // The placeholder is hidden even when the response did not parse.
                mEmptyView.hide();
            }

            @Override
            public void onFailed(int status, String error) {
                // The retry placeholder appears only if nothing has ever loaded; tapping it calls
                // onEmptyClick, which reloads the config.
                if (mConfig.s_mine_info == null) {
                    mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, MiningGameView.this);
                }
            }
        });
    }

    /**
     * Returns false whenever no gold mine info exists, so every box then counts as silver.
     */
    private boolean isGoldMine(String boxId) {
        return mConfig.g_mine_info != null && TextUtils.equals(boxId, mConfig.g_mine_info.mine_tp);
    }

    /**
     * Intentionally empty, because this view sets its balance label through onUpdateBalance.
     */
    @Override
    public void updateBalance(long coin, long packageCoin) {
        // do nothing
    }

    @Override
    public void loadGameData(LiveGameMessage gameMsg) {
        if (!(gameMsg instanceof LiveGameMiningUpdateMessage)) {
            return;
        }
        LiveGameMiningUpdateMessageContent content = (LiveGameMiningUpdateMessageContent) gameMsg.getLiveMessageContent();
        String tp = String.valueOf(content.t);
        MiningConfig.MineInfo mineInfo = getMineInfo(tp);
        if (mineInfo != null) {
            List<MiningConfig.MineItem> items = mineInfo.items;
            int itemIdx = content.i;
            if (items != null && itemIdx < items.size()) {
                MiningConfig.MineItem item = items.get(itemIdx);
                if (item != null) {
                    item.g = content.g;
                    item.gi = content.p;
                    item.n = content.n;
                    item.c = content.c;
                    item.big = content.b;

                    if (isContentVisible()) {
                        if (TextUtils.equals(tp, mBoxId)) {
                            mAdapter.notifyDataSetChanged();
                            showDrawBigReward(content.u, item);
                        } else {
                            if (item.big == 1) {
                                onLoadConfig();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removing the pending runnable before each fetch, and posting it again only in onFinished,
     * keeps a single refresh queued whether the fetch succeeds or fails.
     */
    private void onLoadNotices() {
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
        NetRequest.getInstance().get(UrlConstants.GAME_MINING_NOTICE, new Callback() {
            @Override
            public void onSuccess(final BaseResponse response) {
                mMiningNotice = response.getResponse(new TypeToken<MiningNotice>() {});
                if (mMiningNotice != null) {
                    mRefreshNoticeInterval = mMiningNotice.itv_ts;
                    // Shows the records that match whichever box is selected when the response
                    // arrives.
                    mTextSwitcher.setTexts(isGoldMine(mBoxId) ? mMiningNotice.g_records
                                                              : mMiningNotice.s_records);
                }
            }

            @Override
            public void onFinished() {
                mHandler.postDelayed(mRefreshNoticeRunnable, mRefreshNoticeInterval * 1000);
            }
        }, "notices", true);
    }

    private Runnable mRefreshNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            onLoadNotices();
        }
    };

    /**
     * Re-renders the label from the cached user balances once the base class has flipped the
     * switch.
     */
    @Override
    protected void onBalanceSwitchClick() {
        super.onBalanceSwitchClick();
        onUpdateBalance(AppUtils.getInstance().getUserInfoProvider().getBalance(),
                        AppUtils.getInstance().getUserInfoProvider().getPackageCoin());
    }

    /**
     * The diamond view clamps a negative coin to 0, so -5 shows "0". The package view updates only
     * when packageCoin is zero or more and otherwise leaves the old text.
     */
    private void onUpdateBalance(long coin, long packageCoin) {
        if (isUsingDiamond()) {
            long updateCoin = coin > 0 ? coin : 0;
            tvBalance.setText(String.valueOf(updateCoin));
        } else if (packageCoin >= 0) {
            tvBalance.setText(String.valueOf(packageCoin));
        }
    }

    @Override
    public void hideContent() {
        super.hideContent();

        // Stops notice polling and sends the close request each time the panel content is hidden.
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
        NetRequest.getInstance().post(UrlConstants.GAME_MINING_CLOSE, new NetworkCallback(),"game_mining_close", true);

        // 隐藏内容时重置统计id
        resetStatGameId();
    }

    @Override
    public void hide() {
        // Closes any open cost or result dialog along with the panel, so neither can act after the
        // panel is gone.
        super.hide();
        if (mTipsDialog != null && mTipsDialog.isShowing()) {
            mTipsDialog.dismiss();
            mTipsDialog = null;
        }
        if (mResultDialog != null && mResultDialog.isShowing()) {
            mResultDialog.dismiss();
            mResultDialog = null;
        }
    }

    @Override
    public void onEmptyClick(View v) {
        onLoadConfig();
    }

    @Override
    public void release() {
        super.release();
        // Removes the queued notice refresh so the handler stops calling back into this view.
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
    }

    /**
     * Reports one draw with the mine kind, a 1-based step (item i 0 becomes step 1), the price
     * paid and the prize gain, name and count, all grouped under the current stat game id.
     */
    private void statMine(MiningDrawResult result, int payCoin) {
        if (result == null) {
            StatServiceHelper.d(TAG, "statMine: result is null, return");
            return;
        }
        MiningConfig.MineItem item = result.draw_item;
        if (mActivity == null ||item == null) {
            StatServiceHelper.d(TAG, "statMine: mActivity or mineItem is null, return");
            return;
        }

        User user = mActivity.getLiveUser();
        String ore = isGoldMine(mBoxId) ? "金矿" : "银矿";
        int step = item.i + 1;
        long gameGain = item.g;
        String gainName = item.n;
        int gainCount = item.c;

        GameStatHelper.statStone(user, ore, step, payCoin,
                gameGain, gainName, getStatGameId(), gainCount);
    }

    /**
     * The first call after a reset creates a new random id, and later calls reuse it until
     * resetStatGameId clears it.
     */
    private String getStatGameId() {
        if (mStatGameId == null) {
            mStatGameId = UUID.randomUUID();
        }
        return mStatGameId.toString();
    }

    public void resetStatGameId() {
        StatServiceHelper.d(TAG, "resetStatGameId() called");
        mStatGameId = null;
    }
}
