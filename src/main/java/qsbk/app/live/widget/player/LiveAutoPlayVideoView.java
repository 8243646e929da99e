/*
 * Auto-play video view that drives a VideoPlayer which draws into the inherited TextureView. The
 * surface listener wraps each SurfaceTexture in a Surface and records its size. When auto-play and
 * window focus are both set, it calls play(), and when the texture is destroyed it releases the
 * surface and stops. prepare() creates the player on demand, wires its callbacks, applies mute,
 * surface and path, then prepares asynchronously; onPrepared calls start() and records the
 * duration. stop() saves progress as a percentage and releases the player, so a later start()
 * finds no player and goes back through play().
 */
package qsbk.app.live.widget.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.qiushibaike.statsdk.StatSDK;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.ye.videotools.player.VideoPlayer;

public class LiveAutoPlayVideoView extends AutoPlayVideoView {
    /**
     * Set to a new player in prepare() and released and nulled in stop(); start() treats null as a
     * sign that the player must be rebuilt through play().
     */
    private VideoPlayer mVideoPlayer;
    /**
     * Surface built on the TextureView's current SurfaceTexture; it is replaced on resize,
     * released on destroy, and handed to the player in prepare().
     */
    private Surface mSurface;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    public LiveAutoPlayVideoView(Context context) {
        this(context, null);
    }

    public LiveAutoPlayVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveAutoPlayVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initWidget(context, attrs, defStyleAttr);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                LogUtils.d("AutoPlayVideoView", "onSurfaceTextureAvailable width:" + width + "  height:" + height + ", object:" + mThisObjId);
                // The surface and its size are stored, and play() is triggered, while holding
                // mMutexLock, so the play decision happens only after the new surface is in place.
                mMutexLock.lock();
                mSurface = new Surface(surfaceTexture);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                if(mAutoPlay && mHasWindowFocus) {
                    play();
                }
                mMutexLock.unlock();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                LogUtils.d("AutoPlayVideoView", "onSurfaceTextureSizeChanged width:" + width + ", height:" + height + ", object:" + mThisObjId);
                // The old Surface is released before a new one wraps the texture, and a running
                // player is pointed at the new surface and size.
                if(mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                mSurface = new Surface(surfaceTexture);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                if(mVideoPlayer != null) {
                    mVideoPlayer.setSurface(mSurface, mSurfaceWidth, mSurfaceHeight);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                LogUtils.d("AutoPlayVideoView", "onSurfaceTextureDestroyed object:" + mThisObjId);
                if(mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                // Per the TextureView contract, returning true lets the SurfaceTexture be
                // released. The player is stopped because the surface it drew to is gone.
                stop();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
    }

    @Override
    protected void prepare() {
        LogUtils.d("AutoPlayVideoView", "prepare videoPath:" + mVideoPath + ", object:" + mThisObjId);
        // Without a video path nothing happens and no player is created.
        if (!hasSetVideoPath()) {
            return;
        }
        if (mVideoPlayer == null) {
            mVideoPlayer = VideoPlayer.create();
        }
        // VideoPlayer.create() can yield null; in that case a stat event is logged and preparation
        // stops.
        if (mVideoPlayer == null) {
            StatSDK.onEvent(mContext, "player_create_failed", "video play");
            return ;
        }

        mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer videoPlayer) {
                LogUtils.d("AutoPlayVideoView", "onPrepared videoPath:" + mVideoPath);
                start();
                mLastDuration = videoPlayer.getDuration();
            }
        });
        mVideoPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public void onError(VideoPlayer videoPlayer, int what, int extra) {
                LogUtils.d("AutoPlayVideoView", "onError what:" + what + ", extra:" + extra + ", playing:" + mIsPlaying);
                // Codes 1 and 2 restart through play() if a surface exists and playback was
                // active. Codes 3 and 4 first check the network and only show a toast when it is
                // down, retrying otherwise. Other codes are ignored.
                switch (what) {
                    case 1:
                    case 2:
                        if (mSurface != null && mIsPlaying) {
                            play();
                        }
                        break;
                    case 3:
                    case 4:
                        if (!NetworkUtils.getInstance().isNetworkAvailable()) {
                            ToastUtil.Short(R.string.network_not_well);
                        } else if (mSurface != null && mIsPlaying) {
                            play();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        mVideoPlayer.setOnInfoListener(new VideoPlayer.OnInfoListener() {
            @Override
            public void onInfo(VideoPlayer videoPlayer, int what, int extra) {
                LogUtils.d("AutoPlayVideoView", "onInfo what: " + what + ", extra:" + extra);
            }
        });
        mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer videoPlayer) {
                LogUtils.d("AutoPlayVideoView", "onCompletion");
                if (mOnPlayListener != null) {
                    mOnPlayListener.onCompletion();
                }
                // The play count is incremented after the completion listener has been notified.
                mPlayTimes++;
            }
        });
        // Volume rate is 0 when muted and 1 otherwise. Surface, size and source must all be set
        // before prepareAsync(), whose completion calls start().
        mVideoPlayer.setVolumeRate(mMute ? 0 : 1);
        mVideoPlayer.setSurface(mSurface, mSurfaceWidth, mSurfaceHeight);
        mVideoPlayer.setDataSource(mVideoPath);
        mVideoPlayer.prepareAsync();
    }

    @Override
    public void start() {
        LogUtils.d("AutoPlayVideoView", "start object:" + mThisObjId);
        // mIsPlaying is set even when no player exists yet, so the error callbacks treat the view
        // as playing while play() rebuilds it.
        mIsPlaying = true;
        if (!mHidePlayIcon) {
            mPlayBtnIV.setVisibility(View.INVISIBLE);
        }
        // With no player, play() does the setup. With a player, the texture is made fully opaque,
        // playback resumes, and the listener hears onPlay().
        if (mVideoPlayer == null) {
            play();
        } else {
            mTextureView.setAlpha(1);
            mVideoPlayer.start();
            if (mOnPlayListener != null) {
                mOnPlayListener.onPlay();
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (mVideoPlayer != null) {
            // 保存播放进度
            if (mVideoPlayer.getCurrentPosition() > 0 && mLastDuration > 0) {
                mLastPlayProgress = 100f * mVideoPlayer.getCurrentPosition() / mLastDuration;
            }
            mVideoPlayer.stop();
            mVideoPlayer.release();
            // Nulling after release means the next start() rebuilds the player through play()
            // instead of reusing a released one.
            mVideoPlayer = null;
        }
    }

    @Override
    public void pause() {
        // The native player is paused only while playing and present, and before super.pause()
        // runs.
        if (mIsPlaying && mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
        super.pause();
    }


}
