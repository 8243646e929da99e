/*
 * Plays a viewer's live room. initData reads the room passed in the intent, shows it and joins it;
 * onRoomLoaded then either starts the stream or, when the loaded room's status is 0, treats the
 * room as ended. The TextureView surface and the VideoPlayer can become ready in either order, so
 * both the surface callback and play attach the surface to whichever came first. A long vertical
 * fling opens the adjacent room through switchLive, except while the ended panel is shown. Closing
 * the room stops the player, drops the wake lock and fills the ended panel with hot rooms other
 * than this one.
 */
package qsbk.app.live.ui;

import android.graphics.SurfaceTexture;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.adapter.RecommendAnchorAdapter;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.ye.videotools.player.VideoPlayer;

/**
 * Watches a live room: its stream, its messages, swiping up or down to the next or previous room
 * of the swipe list; when the anchor closes the room, the hot rooms are recommended.
 */
@Route(path = ARouterConstants.Path.Live.DETAIL)
public class LivePullActivity extends LiveBaseActivity {
    private TextureView mVideoView;
    /**
     * Null until the texture exists and again after it is destroyed; play checks it before
     * attaching, and the texture callback attaches it later otherwise.
     */
    private Surface mSurface;
    /**
     * At most one player exists: play releases any previous one first, and releasePlayer sets this
     * back to null.
     */
    private VideoPlayer mPlayer;
    private View llEnded;
    private final List<CommonVideo> mRecommends = new ArrayList<>();
    private RecommendAnchorAdapter mRecommendAdapter;
    private GestureDetector mGestureDetector;

    @Override
    protected int getLayoutId() {
        return R.layout.live_pull_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        mVideoView = findViewById(R.id.video_view);
        mVideoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                mSurface = new Surface(texture);
                // The player may have been created before the texture was ready; in that case it
                // gets the surface here instead of in play.
                if (mPlayer != null) {
                    mPlayer.setSurface(mSurface, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Returning true lets the TextureView release the SurfaceTexture itself. The
                // reference is dropped so that a later play won't attach a dead surface.
                mSurface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        ivAvatar.setOnClickListener(v -> onAnimAvatarClick(getLiveUser()));
        llEnded = findViewById(R.id.ll_ended);
        RecyclerView rvRecommend = findViewById(R.id.rv_recommend);
        rvRecommend.setLayoutManager(new LinearLayoutManager(this));
        mRecommendAdapter = new RecommendAnchorAdapter(this, mRecommends);
        rvRecommend.setAdapter(mRecommendAdapter);
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only if it is mainly vertical and long. The vertical speed must
                // be at least twice the horizontal, and the finger must travel at least a sixth of
                // the screen height: on a 1920 px screen, at least 320 px. e1 can be null when the
                // down event was not seen.
                if (e1 == null || Math.abs(velocityY) < Math.abs(velocityX) * 2 || Math.abs(e2.getY() - e1.getY()) < mScreenHeight / 6f) {
                    return false;
                }
                // A negative velocityY is an upward fling, which opens the next room (1); a
                // downward fling opens the previous one (-1).
                return switchLive(velocityY < 0 ? 1 : -1);
            }
        });
    }

    @Override
    protected void initData() {
        mLive = (CommonVideo) getIntent().getSerializableExtra(ARouterConstants.Param.Common.DATA);
        // && binds tighter than ||, so the screen closes when no live was passed, or when it has
        // neither an author nor a positive room id.
        if (mLive == null || mLive.author == null && mLive.room_id <= 0) {
            finish();
            return;
        }
        showRoom();
        joinRoom(mLive.room_id);
    }

    @Override
    public void onRoomLoaded(CommonVideo live, BaseResponse response) {
        super.onRoomLoaded(live, response);
        // A room status of 0 in the loaded room means the anchor has already closed it, so the
        // ended panel is shown instead of playing.
        if (mRoomPresenter.getLiveRoom().room_status != null && mRoomPresenter.getLiveRoom().room_status.status == 0) {
            onLiveClosed(null);
        } else {
            play(mLive.getLiveUrl());
        }
    }

    private void play(String url) {
        releasePlayer();
        mPlayer = VideoPlayer.create();
        mPlayer.setLoop(-1);
        // prepareAsync returns at once, and playback begins only when this listener reports the
        // stream prepared.
        mPlayer.setOnPreparedListener(player -> player.start());
        // If the texture isn't ready yet, onSurfaceTextureAvailable attaches the surface when it
        // arrives.
        if (mSurface != null) {
            mPlayer.setSurface(mSurface, mVideoView.getWidth(), mVideoView.getHeight());
        }
        mPlayer.setDataSource(url);
        mPlayer.prepareAsync();
        // The wake lock is held while a stream plays; onLiveClosed releases it.
        mPowerUtils.handleWakeLock(true);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the gesture detector first. When it consumes a fling, the
        // short-circuit skips super, so the views never see that event. While the ended panel is
        // visible, the detector is bypassed so the recommend list scrolls normally. The null check
        // covers touches that arrive before initView.
        return mGestureDetector != null && llEnded.getVisibility() != View.VISIBLE && mGestureDetector.onTouchEvent(ev)
                || super.dispatchTouchEvent(ev);
    }

    /**
     * Opens the next (1) or previous (-1) room of the swipe list; this room closes when it opens.
     */
    public boolean switchLive(int direction) {
        // Null when the swipe list has no room in that direction; the fling is then not consumed
        // and the touch goes on to the views.
        CommonVideo live = LiveHelper.getLive(direction, true);
        if (live == null) {
            return false;
        }
        AppUtils.getInstance().getUserInfoProvider().toLive(this, live);
        // Zero animations make the switch to the next room look like an in-place swap.
        overridePendingTransition(0, 0);
        return true;
    }

    @Override
    protected void onLiveClosed(LiveMessage message) {
        releasePlayer();
        mPowerUtils.handleWakeLock(false);
        llEnded.setVisibility(View.VISIBLE);
        // Fills the ended panel. The response arrives later, so the panel is visible but empty
        // until then.
        NetRequest.getInstance().get(UrlConstants.LIVE_HOT_LIST, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // First page, six rooms.
                params.put("page", "1");
                params.put("count", "6");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<CommonVideo> lives = response.getListResponse("feeds", new TypeToken<List<CommonVideo>>() { });
                // Cleared even when the response carries no list, so rooms from an earlier request
                // don't stay on screen.
                mRecommends.clear();
                if (lives != null) {
                    for (CommonVideo live : lives) {
                        // The hot list can include the room that just closed; it is left out. If
                        // six come back and one is this room, five are shown.
                        if (live.room_id != getRoomId()) {
                            mRecommends.add(live);
                        }
                    }
                }
                mRecommendAdapter.notifyDataSetChanged();
            }
        }, "recommend_lives", false);
    }

    /**
     * Leaves the room and closes the screen (a recommended room was opened instead).
     */
    public void toCloseLive() {
        setStopLive();
    }

    @Override
    protected void leaveRoom() {
        // The player is stopped before the base class leaves the room.
        releasePlayer();
        super.leaveRoom();
    }
}
