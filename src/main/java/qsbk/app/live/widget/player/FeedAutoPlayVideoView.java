/*
 * Plays feed videos with ExoPlayer: prepare builds a SimpleExoPlayer lazily, renders into the
 * inherited TextureView and loops the clip. start resumes an existing player or prepares a new
 * one, and pause keeps the player. stop records progress and then releases the player, so the next
 * play builds a fresh one. One ProxyListener receives both player events and video size events: it
 * counts ended plays, retries after some errors while the view is still marked as playing, and
 * resizes a full-width view to the video's ratio.
 */
package qsbk.app.live.widget.player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoListener;
import com.qiushibaike.statsdk.StatSDK;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;

public class FeedAutoPlayVideoView extends AutoPlayVideoView {

    private SimpleExoPlayer mVideoPlayer;
    /**
     * One instance is registered in prepare() both as the player event listener and as the video
     * listener.
     */
    private ProxyListener eventListener = new ProxyListener();

    public FeedAutoPlayVideoView(Context context) {
        this(context, null);
    }

    public FeedAutoPlayVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedAutoPlayVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void prepare() {
        LogUtils.d(TAG, "prepare videoPath:" + mVideoPath + ", object:" + mThisObjId);
        if (!hasSetVideoPath()) {
            return;
        }
        if (mVideoPlayer == null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.CONTENT_TYPE_MOVIE)
                    .build();
            // The second argument is handleAudioFocus. An unmuted view takes audio focus, and a
            // muted one does not.
            mVideoPlayer = new SimpleExoPlayer.Builder(mContext).setAudioAttributes(audioAttributes, !mMute).build();
            mVideoPlayer.addListener(eventListener);
            mVideoPlayer.addVideoListener(eventListener);
        }
        if (mVideoPlayer == null) {
            StatSDK.onEvent(mContext, "player_create_failed", "video play");
            return;
        }

        mVideoPlayer.setVideoTextureView(mTextureView);
        mVideoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(mVideoPath)));
        mVideoPlayer.setVolume(mMute ? 0 : 1);
        mVideoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        mVideoPlayer.prepare();
        mVideoPlayer.play();
    }

    @Override
    public void start() {
        super.start();
        if (mVideoPlayer == null) {
            play();
        } else {
            mVideoPlayer.play();
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (mVideoPlayer != null) {
            // Progress is a percentage: 3000 ms reached of a 12000 ms mLastDuration stores 25. It
            // is recorded only when both values are positive, so a clip that never started keeps
            // the earlier value.
            if (mVideoPlayer.getCurrentPosition() > 0 && mLastDuration > 0) {
                mLastPlayProgress = mVideoPlayer.getCurrentPosition() * 100f / mLastDuration;
            }
            mVideoPlayer.stop();
            // Releasing and nulling means the next play() or start() builds a new player.
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
    }


    private class ProxyListener implements Player.EventListener, VideoListener {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            LogUtils.d(TAG, "onPlayerStateChanged playWhenReady: " + playWhenReady + ", playbackState:" + playbackState);
            // Only STATE_ENDED acts: the listener hears onCompletion and mPlayTimes counts one
            // more finished play.
            switch (playbackState) {
                case ExoPlayer.STATE_IDLE:
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    break;
                case ExoPlayer.STATE_READY:
                    break;
                case ExoPlayer.STATE_ENDED:
                    if (mOnPlayListener != null) {
                        mOnPlayListener.onCompletion();
                    }
                    mPlayTimes++;
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            LogUtils.d(TAG, "onPlayerError error: " + error.type + ", msg:" + error.getMessage());
            // Source errors and types 3 and 5 show a toast when there is no network; otherwise
            // they re-prepare through play() if the view still counts as playing. Renderer and
            // unexpected errors retry the same way without a network check. Other types are only
            // logged.
            switch (error.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                case 3:
                case 5:
                    if (!NetworkUtils.getInstance().isNetworkAvailable()) {
                        ToastUtil.Short(R.string.network_not_well);
                    } else {
                        if (mIsPlaying) {
                            play();
                        }
                    }
                    return;
                case ExoPlaybackException.TYPE_RENDERER:
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    if (mIsPlaying) {
                        play();
                    }
                    break;
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            LogUtils.d(TAG, "onVideoSizeChanged video width: " + width + ", height:" + height + ", viewWidth: " + getWidth() + ", viewHeight: " + getHeight()
                    + ", unappliedRotationDegrees: " + unappliedRotationDegrees + ", pixelWidthHeightRatio: " + pixelWidthHeightRatio);
            // Acts only for a view exactly as wide as the screen with positive heights. On a 1080
            // x 1080 view, a 1280 x 720 video (ratio 1.78) sets the height to 1080/1.78 = 607. A
            // 720 x 1280 video (ratio 0.5625) keeps the height and sets the width to 607. The
            // float ratios are compared exactly.
            if (getHeight() > 0 && height > 0 && getWidth() == WindowUtils.getScreenExactWidth()) {
                float videoRatio = 1.0f * width / height;
                float viewRatio = 1.0f * getWidth() / getHeight();
                if (videoRatio != viewRatio) {
                    ViewGroup.LayoutParams params = getLayoutParams();
                    if (height > width) {
                        params.width = (int) (getHeight() * videoRatio);
                    } else {
                        params.height = (int) (getWidth() / videoRatio);
                    }
                    setLayoutParams(params);
                    LogUtils.d(TAG, "onVideoSizeChanged video ratio(" + videoRatio + ") != view ratio(" + viewRatio + "), "
                            + "then change to fit video ratio, new width: " + params.width + ", height: " + params.height);
                }
            }
        }

        @Override
        public void onRenderedFirstFrame() {

        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {

        }
    }
}
