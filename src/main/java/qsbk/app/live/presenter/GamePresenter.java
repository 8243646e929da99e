/*
 * Routes live game messages into one GameView, creating it on demand, and shows or hides that view
 * with slide animations. mGameView being non-null is what every "live" check means. For inner
 * games, mGameViewHeight sets both the slide distance and the bottom margins that push the scroll
 * frame and the send-continue frame above the game. mMeBetTotal adds up the viewer's bets from
 * bet-data messages until a result message reports the net points and clears it. removeGameView,
 * also run on detach, releases the view and resets the translations and margins it changed.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.GameRole;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGameDataMessage;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.widget.game.GameView;

public class GamePresenter extends LivePresenter {

    /**
     * Null means no game is running; created only by addGameView and cleared by removeGameView or
     * a releasing hide.
     */
    protected GameView mGameView;

    /**
     * Starts at 193dp and is replaced by the measured content height plus the view's top margin
     * once the inner game has been laid out.
     */
    private int mGameViewHeight;
    private ViewGroup mGameViewInnerContainer;
    private ViewGroup mGameViewOutsideContainer;
    private FrameLayout mScrollView;
    private FrameLayout mSendContinueFL;

    /**
     * Running sum of the viewer's own bets for the current round; cleared when a round starts
     * (type 44) and after each result (type 47).
     */
    private long mMeBetTotal;

    public GamePresenter(Activity activity) {
        super(activity);

        mGameViewHeight = WindowUtils.dp2Px(193);
        mGameViewInnerContainer = mActivity.llLiving;
        mGameViewOutsideContainer = mActivity.flLayoutContent;
        mScrollView = findViewById(R.id.fl_scroll);
        // Only a LivePullActivity looks up the send-continue frame; elsewhere it stays null, and
        // onUpdateSendContinueBottom then does nothing.
        if (activity instanceof LivePullActivity) {
            mSendContinueFL = findViewById(R.id.fl_send_continue);
        }
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        boolean handled = false;
        switch (message.getMessageType()) {
            // Type 44 clears the bet total and then falls through into the type 49 branch.
            case 44:
                mMeBetTotal = 0;
                // 继续执行开始游戏的处理
            case 49:
                handled = true;
                // With no view yet, the message's game id is stored on the live model and a view
                // is built, so the second check below finds it and loads this same message. If
                // mLive is null or the id gets no layout, the message is dropped.
                if (!isGameLive()) {
                    LiveGameMessage liveGameMessage = (LiveGameMessage) message;
                    if(mActivity.mLive != null) {
                        mActivity.mLive.game_id = liveGameMessage.getGameId();
                        addGameView(mActivity.mLive.game_id, true);
                    }
                }
                if (isGameLive()) {
                    mGameView.loadGameData((LiveGameMessage) message);
                }
                break;
            case 43:
            case 45:
            case 46:
            case 153:
            case 222:
                handled = true;
                if (isGameLive()) {
                    mGameView.loadGameData((LiveGameMessage) message);
                }
                break;
            case 42:
                handled = true;
                if (isGameLive()) {
                    List<GameRole> roleData = ((LiveGameDataMessage) message).getGameRoleBetData();
                    // The null check sits in the loop condition, so a missing list adds nothing.
                    // Sums accumulate across repeated bet messages, e.g. roles with 100 and 50
                    // give 150.
                    for (int i = 0; roleData != null && i < roleData.size(); i++) {
                        GameRole gameRole = roleData.get(i);
                        mMeBetTotal += gameRole.getMeBet();
                    }

                    mGameView.loadGameData((LiveGameMessage) message);
                }
                break;
            case 47:
                handled = true;
                if (isGameLive()) {
                    LiveGameBetMessage liveGameBetMessage = ((LiveGameBetMessage) message);
                    // Net points are the win minus the bets: with 150 bet and winNum 400 the
                    // reported value is 250; a loss with winNum 0 reports -150.
                    StatServiceHelper.get().onLiveRoomGameGetPoint(mActivity.getLiveUser(), mActivity.getRoomId(),
                            liveGameBetMessage.getGameId(), liveGameBetMessage.getGameRoundId(), -mMeBetTotal + liveGameBetMessage.getWinNum());
                    mMeBetTotal = 0;

                    mGameView.loadGameData((LiveGameMessage) message);
                }
                break;
        }
        return handled;
    }

    /**
     * Returns true whenever a game view exists afterwards, including one that already existed; in
     * that case nothing is inflated, but the id is still reset and the layout pass below runs
     * again.
     */
    public boolean addGameView(final long gameId, boolean isIMGame) {
        if (!isGameLive() && GameView.isSupportedGame(gameId)) {
            int resGame = 0;
            // Only ids 1024 (lottery layout) and 1026 (mining layout) get a layout; any other id
            // leaves resGame at 0 and nothing is inflated.
            if (gameId == 1024L) {
                resGame = R.layout.inflate_lottery_game_view;
            } else if (gameId == 1026L) {
                resGame = R.layout.inflate_mining_game_view;
            }

            ViewGroup container = GameView.isOutsideGame(gameId) ? mGameViewOutsideContainer : mGameViewInnerContainer;
            if (mActivity != null
                    && container != null
                    && resGame != 0
                    && mGameView == null) {

                // 内部容器高度设为自适应, 以容纳游戏布局.
                if (container == mGameViewInnerContainer) {
                    container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                // The layout is attached straight into the container, so the game view is then
                // found by its id inside that container.
                LayoutInflater.from(mActivity).inflate(resGame, container, true);

                mGameView = container.findViewById(R.id.game_view);
            }
        }

        if (mGameView != null) {
            mGameView.setGameId(gameId);

            if (!mGameView.isOutsideGame()) {
                mActivity.mBarrageAnimLayout.removeBarrageLine(0);
            }

            WindowUtils.setNonTransparentNavigationBar(mActivity);

            // The height is only known after layout, so this runnable retries every 200ms until
            // the view has a non-zero height and content height. It stops if the view was removed
            // or is not visible. Outside games skip measuring and just show their content.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mGameView == null) {
                        return;
                    } else if (mGameView.isOutsideGame()) {
                        mGameView.showContent();
                    } else if (mGameView.getHeight() > 0 && mGameView.getContentHeight() > 0) {
                        mGameViewHeight = mGameView.getContentHeight();

                        // 设置高度, 与内容高度一致.
                        if (mGameView.getHeight() != mGameViewHeight) {
                            mGameView.getLayoutParams().height = mGameViewHeight;
                        }

                        // 获取外部Margin
                        int topMargin = ((ViewGroup.MarginLayoutParams) mGameView.getLayoutParams()).topMargin;
                        // Example: content height 400 with a top margin of 20 gives 420, which
                        // becomes the scroll frame's bottom margin and later the slide distance.
                        mGameViewHeight += topMargin;

                        // 设置底部控件marginBottom
                        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
                        flp.bottomMargin = mGameViewHeight;
                        mScrollView.setLayoutParams(flp);

                        mActivity.dynamicUpdateEnterAnimLocation();

                        mGameView.showContent();
                    } else if (!mGameView.isVisible()) {
                        return;
                    } else {
                        // Reposts the same runnable, so polling continues with no new objects.
                        postDelayed(this, 200);
                    }
                }
            });
        }
        return mGameView != null;
    }

    public boolean isGameLive() {
        return mGameView != null;
    }

    public boolean isGameVisible() {
        return isGameLive() && mGameView.isVisible();
    }

    public boolean isGameContentVisible() {
        return isGameVisible()
                && mGameView.isContentVisible();
    }

    public long getGameId() {
        return isGameLive() ? mGameView.getGameId() : 0;
    }

    /**
     * Outside games slide the view up from its own height; inner games slide the inner container
     * and the scroll frame together from mGameViewHeight to 0 over 300ms. Only after that ends are
     * the enter-animation location and the send-continue margin updated.
     */
    public void showGameView() {
        if (isGameLive()) {
            if (mGameView.isOutsideGame()) {
                ObjectAnimator.ofFloat(mGameView, ViewGroup.TRANSLATION_Y, mGameView.getHeight(), 0)
                        .setDuration(300)
                        .start();
            } else {
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(mGameViewInnerContainer, ViewGroup.TRANSLATION_Y, mGameViewHeight, 0);
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(mScrollView, ViewGroup.TRANSLATION_Y, mGameViewHeight, 0);
                AnimatorSet as = new AnimatorSet();
                as.playTogether(oa1, oa2);
                as.setDuration(300);
                as.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mActivity.dynamicUpdateEnterAnimLocation();

                        onUpdateSendContinueBottom(mGameViewHeight);
                    }
                });
                as.start();
                mActivity.onAutoAdjustChatRoomHeight();
            }
            mGameView.setVisibility(View.VISIBLE);
            mGameView.showContent();
        }
    }

    public void showGameContent() {
        if (isGameLive()) {
            mGameView.showContent();
            // The margin is chosen after showContent, so it is the full height only if the content
            // really became visible, otherwise 0.
            onUpdateSendContinueBottom(isGameContentVisible() ? mGameViewHeight : 0);
        }
    }

    /**
     * Hides at once without animation and restores the transparent navigation bar that addGameView
     * replaced.
     */
    public void hideGameView() {
        if (isGameLive()) {
            mGameView.hide();
            WindowUtils.setTransparentNavigationBar(mActivity);
        }
    }

    /**
     * Reverses showGameView's slide. The end callbacks check isGameLive again because the view may
     * have been removed during the 300ms animation.
     */
    public void hideGameView(final boolean needRelease) {
        if (isGameLive()) {
            if (mGameView.isOutsideGame()) {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mGameView, ViewGroup.TRANSLATION_Y, 0,
                        mGameView.getHeight())
                        .setDuration(300);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isGameLive()) {
                            mGameView.setVisibility(View.INVISIBLE);
                            mGameView.hideContent();
                        }
                    }
                });
                objectAnimator.start();
            } else {
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(mGameViewInnerContainer, ViewGroup.TRANSLATION_Y, 0, mGameViewHeight);
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(mScrollView, ViewGroup.TRANSLATION_Y, 0, mGameViewHeight);
                AnimatorSet as = new AnimatorSet();
                as.playTogether(oa1, oa2);
                as.setDuration(300);
                as.start();
                as.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isGameLive()) {
                            mGameView.setVisibility(View.INVISIBLE);
                            mGameView.hideContent();
                            mActivity.dynamicUpdateEnterAnimLocation();

                            // Releasing here removes the view from the inner container and nulls
                            // the field, so later calls see no game.
                            if (needRelease) {
                                mGameViewInnerContainer.removeView(mGameView);
                                mGameView.release();
                                mGameView = null;
                            }

                            onUpdateSendContinueBottom(0);
                        }
                    }
                });

                mActivity.onAutoAdjustChatRoomHeight();
            }
        }
    }

    /**
     * The margin is applied only while the frame exists and is visible.
     */
    private void onUpdateSendContinueBottom(int bottomMargin) {
        if (mSendContinueFL != null && mSendContinueFL.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams flp =
                    (FrameLayout.LayoutParams) mSendContinueFL.getLayoutParams();
            // Skips setLayoutParams when the margin is unchanged, which avoids an extra layout
            // request.
            if (flp.bottomMargin != bottomMargin) {
                flp.bottomMargin = bottomMargin;
                mSendContinueFL.setLayoutParams(flp);
            }
        }
    }

    public void hideGameContent() {
        if (isGameLive()) {
            mGameView.hideContent();
        }
    }

    public int getGameViewHeight() {
        return mGameViewHeight;
    }

    public void updateBalance(long coin, long diamond) {
        if (isGameLive()) {
            mGameView.updateBalance(coin, diamond);
        }
    }

    public boolean isShowingInputDialog() {
        return isGameLive()&& mGameView.isShowingInputDialog();
    }

    public void closeInputDialog() {
        if (isGameLive()) {
            mGameView.closeInputDialog();
        }
    }

    /**
     * Resets the inner container, the scroll frame and the bottom margin even when no view exists,
     * so calling it twice is harmless.
     */
    public void removeGameView() {
        if (mGameView != null) {
            if (mGameView.isOutsideGame()){
                mGameViewOutsideContainer.removeView(mGameView);
            } else {
                mGameViewInnerContainer.removeView(mGameView);
            }
            mGameView.release();
            mGameView = null;
        }

        mGameViewInnerContainer.setTranslationY(0);
        mScrollView.setTranslationY(0);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
        flp.bottomMargin = 0;
        mScrollView.setLayoutParams(flp);
        mActivity.dynamicUpdateEnterAnimLocation();
    }

    @Override
    public void detachActivity() {
        super.detachActivity();

        removeGameView();
    }
}
