/*
 * Base panel for a live-room game: the constructor inflates the subclass's layout into this frame,
 * then calls init so the subclass can bind its views, usually through initBaseView. The balance
 * switch toggles between diamonds and the package balance and is written to preferences, a
 * countdown ticks once a second on the main-thread handler, and release removes every pending
 * callback. Visibility has two levels: the whole view (hide) and the inflated content inside it
 * (showContent and hideContent).
 */
package qsbk.app.live.widget.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * A game of the live room: its panel (getLayoutId), the balance it pays from (diamonds, or the
 * package coins when the balance switch is on) and a countdown. Mining (1026) is played in a panel
 * over the room (an outside game).
 */
public abstract class GameView extends FrameLayout implements View.OnClickListener {
    /**
     * The only game id for which isSupportedGame and isOutsideGame return true.
     */
    public static final long GAME_MINING = 1026L;

    protected LiveBaseActivity mActivity;
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected boolean mBalanceSwitchOn;
    protected TextView tvBalance;
    protected int duration;
    private TextView tvCountDown;
    private View mContent;
    private boolean isContentVisible;
    private long mGameId;

    public static boolean isSupportedGame(long gameId) {
        return gameId == GAME_MINING;
    }

    public static boolean isOutsideGame(long gameId) {
        return gameId == GAME_MINING;
    }

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getLayoutId and init are called from this constructor, before a subclass's own field
     * initialisers run, so they must not depend on those fields; mActivity stays null when the
     * context is not a LiveBaseActivity.
     */
    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof LiveBaseActivity) {
            mActivity = (LiveBaseActivity) context;
        }
        mContent = LayoutInflater.from(context).inflate(getLayoutId(), this, false);
        addView(mContent);
        init(attrs, defStyleAttr);
    }

    protected abstract int getLayoutId();

    protected abstract void init(AttributeSet attrs, int defStyleAttr);

    /**
     * The views every game panel has: the balance and its switch, the help and records buttons,
     * the countdown.
     */
    protected void initBaseView() {
        // Each lookup may return null when a subclass layout lacks the view; the countdown text is
        // null-checked before use, and missing clickable views are skipped.
        tvBalance = findViewById(R.id.tv_balance);
        tvCountDown = findViewById(R.id.tv_count_down);
        int[] clickable = {R.id.ll_game_balance, R.id.btn_help, R.id.btn_mvp};
        for (int id : clickable) {
            View v = findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_game_balance) {
            onBalanceSwitchClick();
        }
    }

    /**
     * isUsingDiamond is the inverse of this flag; the preference stores 1 for on and 0 for off.
     */
    protected void onBalanceSwitchClick() {
        mBalanceSwitchOn = !mBalanceSwitchOn;
        PreferenceUtils.instance().putInt("config_draw_package_on", mBalanceSwitchOn ? 1 : 0);
    }

    protected boolean isUsingDiamond() {
        return !mBalanceSwitchOn;
    }

    /**
     * Counts duration seconds down on the countdown, then doCountDownFinish.
     */
    protected void zoomInCountDownTimer() {
        // Removing first keeps one chain ticking; restarting without it would decrement duration
        // twice per second.
        mHandler.removeCallbacks(mCountDownRunnable);
        mHandler.post(mCountDownRunnable);
    }

    private final Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // With duration 3 the view shows 3, 2 and 1 a second apart, and doCountDownFinish runs
            // on the fourth pass about three seconds after the start; with 0 or less it finishes
            // on the first pass.
            if (duration <= 0) {
                doCountDownFinish();
                return;
            }
            if (tvCountDown != null) {
                tvCountDown.setText(String.valueOf(duration));
            }
            duration--;
            mHandler.postDelayed(this, 1000);
        }
    };

    protected void doCountDownFinish() {
    }

    public boolean isOutsideGame() {
        return isOutsideGame(mGameId);
    }

    public void setGameId(long gameId) {
        mGameId = gameId;
    }

    public long getGameId() {
        return mGameId;
    }

    public void loadGameData(LiveGameMessage message) {
    }

    public void updateBalance(long coin, long packageCoin) {
    }

    public void showContent() {
        isContentVisible = true;
        mContent.setVisibility(VISIBLE);
    }

    public void hideContent() {
        isContentVisible = false;
        mContent.setVisibility(GONE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    /**
     * Also stops a running countdown, so doCountDownFinish is not called after release.
     */
    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * True only when the content was shown and the whole view is VISIBLE; hide makes this false
     * without clearing the content flag.
     */
    public boolean isContentVisible() {
        return isContentVisible && isVisible();
    }

    public int getContentHeight() {
        return mContent.getHeight();
    }

    public boolean isShowingInputDialog() {
        return false;
    }

    public void closeInputDialog() {
    }
}
