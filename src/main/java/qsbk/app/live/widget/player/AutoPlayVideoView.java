/*
 * Shows a rounded cover image with a play button and a TextureView for video, tracks whether it is
 * playing, and sizes itself for a feed. Subclasses supply prepare(), which play() calls.
 * start/pause serve .mp4 paths that resume, while play/stop serve all other paths, and the helper
 * chooses between them with isVideo(). mIsPlaying is the state the helper reads: start and play
 * set it, stop and pause clear it, and losing window focus or detaching routes into the same pause
 * or stop. Video visibility is switched through the texture's alpha, 1 when started and 0 when
 * stopped or paused.
 */
package qsbk.app.live.widget.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.AspectRatioMeasure;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.concurrent.locks.ReentrantLock;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.Utils;

public abstract class AutoPlayVideoView extends LinearLayout {
    protected static final String TAG = "AutoPlayVideoView";


    protected Context mContext;

    protected boolean mIsPlaying;
    protected boolean mHasWindowFocus;
    protected String mVideoPath;
    protected boolean mAutoPlay ;
    protected boolean mMute;
    protected TextureView mTextureView;
    protected SimpleDraweeView mCoverView;
    protected ImageView mPlayBtnIV;
    protected final AspectRatioMeasure.Spec mMeasureSpec;
    /**
     * 0 means no ratio; this is the value a new view starts from.
     */
    protected float mAspectRatio;
    protected ReentrantLock mMutexLock;
    protected boolean mHidePlayIcon;
    /**
     * Percentage of the clip reached at the last stop, filled in by subclasses.
     */
    protected float mLastPlayProgress;
    protected int mPlayTimes;
    protected long mLastDuration;
    /**
     * A third of the screen width, the unit calculateSize scales from; a 1080 px screen gives 360.
     */
    protected int mLineHeight;
    protected String mThisObjId;
    protected OnPlayListener mOnPlayListener;

    public AutoPlayVideoView(Context context) {
        this(context, null);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mIsPlaying = false;
        mHasWindowFocus = true;
        mAutoPlay = false;
        mMute = true;
        mMeasureSpec = new AspectRatioMeasure.Spec();
        mAspectRatio = 0;
        mHidePlayIcon = false;
        mLastPlayProgress = 0;
        mLineHeight = WindowUtils.getScreenWidth() / 3;
        initWidget(context, attrs, defStyleAttr);
    }

    /**
     * The corner radius defaults to 5 dp unless the XML sets Fresco's roundedCornerRadius
     * attribute. The same radius clips the whole inflated layout and rounds the cover, reusing any
     * rounding params already on the hierarchy. The TypedArray is recycled in finally even if
     * reading throws.
     */
    protected void initWidget(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        mThisObjId = getThisObjId();
        int radius = WindowUtils.dp2Px(5);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GenericDraweeHierarchy);
            try {
                radius = a.getDimensionPixelSize(R.styleable.GenericDraweeHierarchy_roundedCornerRadius, radius);
            } finally {
                a.recycle();
            }
        }

        mMutexLock = new ReentrantLock(true);
        // Inflated with this view as the root, so the texture view below can be found directly on
        // this view.
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_auto_video_player_view, this);
        Utils.setCornerAfterLollipop(layout, radius);
        mCoverView = (SimpleDraweeView) layout.findViewById(R.id.cover);
        RoundingParams roundingParams = mCoverView.getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            roundingParams = RoundingParams.fromCornersRadius(radius);
        } else {
            roundingParams.setCornersRadius(radius);
        }
        mCoverView.getHierarchy().setRoundingParams(roundingParams);
        mPlayBtnIV = (ImageView) layout.findViewById(R.id.play_btn);
        mTextureView = (TextureView) findViewById(R.id.textureView);
    }

    public void loadCover(String coverUrl) {
        mCoverView.setImageURI(coverUrl);
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }

    public boolean hasSetVideoPath() {
        return !TextUtils.isEmpty(mVideoPath);
    }

    /**
     * Only a case-sensitive ".mp4" suffix counts; ".MP4" or any other path is treated as a
     * non-video and goes through play/stop.
     */
    public boolean isVideo() {
        return hasSetVideoPath() && mVideoPath.endsWith(".mp4");
    }

    public boolean isVideoPlaying() {
        return mIsPlaying;
    }

    protected abstract void prepare();

    /**
     * Marks the view as playing and shows the texture without calling prepare(), so it only
     * resumes; subclasses add the actual player call.
     */
    public void start() {
        LogUtils.d(TAG, "start object:" + mThisObjId);
        mIsPlaying = true;
        if (!mHidePlayIcon) {
            mPlayBtnIV.setVisibility(INVISIBLE);
        }
        mTextureView.setAlpha(1);
        if (mOnPlayListener != null) {
            mOnPlayListener.onPlay();
        }
    }

    /**
     * Takes the text between the first "{" and the next space of the default View toString, so
     * "Foo{1a2b3c VFED...}" yields "1a2b3c". With no "{", the whole string is kept. The result
     * tells instances apart in the logs.
     */
    protected String getThisObjId() {
        String objId = String.valueOf(this);
        int startIndex = objId.indexOf("{") + 1;
        if (startIndex > 1) {
            objId = objId.substring(startIndex, objId.indexOf(" ", startIndex));
        }
        return objId;
    }

    /**
     * Clears the flag and hides the texture but leaves the play icon as it is, unlike pause().
     */
    public void stop() {
        LogUtils.d(TAG, "stop " + mIsPlaying + ", object:" + mThisObjId);
        mIsPlaying = false;
        mTextureView.setAlpha(0);
        if (mOnPlayListener != null) {
            mOnPlayListener.onPause();
        }
    }

    /**
     * Unlike start(), this goes through prepare(), so subclasses set up playback from mVideoPath
     * here.
     */
    public void play() {
        LogUtils.d(TAG, "play object:" + mThisObjId);
        mIsPlaying = true;
        mPlayBtnIV.setVisibility(INVISIBLE);
        prepare();
    }

    /**
     * The flag and icon change only when the view is playing, but the listener is notified and the
     * texture hidden on every call, so repeated pauses report onPause each time.
     */
    public void pause() {
        LogUtils.d(TAG, "pause object:" + mThisObjId);
        if (mIsPlaying) {
            mIsPlaying = false;
            if (!mHidePlayIcon) {
                mPlayBtnIV.setVisibility(VISIBLE);
            }
        }
        if (mOnPlayListener != null) {
            mOnPlayListener.onPause();
        }
        mTextureView.setAlpha(0);
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window counts as a stop, so a detached or recycled row does not keep
        // playing; the subclass's stop also releases its player.
        stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        LogUtils.d(TAG, "onWindowFocusChanged " + hasWindowFocus + ", object:" + mThisObjId);
        mHasWindowFocus = hasWindowFocus;
        // Only loss of focus acts; nothing restarts here when focus returns.
        if (!hasWindowFocus) {
            if (isVideo()) {
                pause();
            } else {
                stop();
            }
        }
    }

    public void setAspectRatio(float aspectRatio) {
        // Skipping an equal ratio avoids a needless layout pass.
        if (aspectRatio == mAspectRatio) {
            return;
        }
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * Writes the computed size into the existing layout params without requesting a layout. The
     * params must already be set, and the new size takes effect on the next layout pass.
     */
    public void calculateSpace(float width, float height) {
        Pair<Integer, Integer> size = calculateSize(width, height);
        getLayoutParams().width = size.first;
        getLayoutParams().height = size.second;
    }

    /**
     * With a 360 px unit, a 16:9 landscape video (ratio 1.78) gets 720 x 405. A ratio of 0.3 gets
     * height 720 and width 216, raised to the 240 minimum. A ratio of 3 gets height 360 and width
     * 1080, capped at 960. Missing or non-positive sizes fall back to 9:16 portrait, which gives
     * 405 x 720.
     */
    protected Pair<Integer, Integer> calculateSize(float width, float height) {
        float ratio;
        if (width <= 0 || height <= 0) {
            ratio = 9F / 16;
            width = 1;
            height = 1;
        } else {
            ratio = width / height;
        }

        int displayWidth, displayHeight;

        // Ratios from 1:2 to 2:1 get two units on their longer side. Narrower ones get a minimum
        // width, and wider ones get a single-unit height with a maximum width.
        if (ratio >= 1F / 2 && ratio <= 2) {
            if (width > height) {
                displayWidth = mLineHeight * 2;
                displayHeight = (int) (displayWidth / ratio);
            } else {
                displayHeight = mLineHeight * 2;
                displayWidth = (int) (displayHeight * ratio);
            }
        } else if (ratio < 1F / 2) {
            displayHeight = mLineHeight * 2;
            displayWidth = (int) (displayHeight * ratio);
            displayWidth = (int) Math.max(displayWidth, mLineHeight * 2.0f / 3);
        } else {
            displayHeight = mLineHeight;
            displayWidth = (int) (displayHeight * ratio);
            displayWidth = (int) Math.min(displayWidth, mLineHeight * 8.0f / 3);
        }
        LogUtils.d(TAG, "calculateSize width: " + width + ", height: " + height + ", displayWidth: " + displayWidth + ", displayHeight: " + displayHeight);
        return new Pair<>(displayWidth, displayHeight);
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureSpec.width = widthMeasureSpec;
        mMeasureSpec.height = heightMeasureSpec;
        AspectRatioMeasure.updateMeasureSpec(
                mMeasureSpec, mAspectRatio,
                getLayoutParams(),
                getPaddingLeft() + getPaddingRight(),
                getPaddingTop() + getPaddingBottom());
        super.onMeasure(mMeasureSpec.width, mMeasureSpec.height);
    }

    /**
     * GONE removes the button from layout; while this flag is set, start and pause leave the
     * button's visibility alone.
     */
    public void setHidePlayIcon(boolean hide) {
        mHidePlayIcon = hide;
        mPlayBtnIV.setVisibility(hide ? GONE : VISIBLE);
    }

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        mOnPlayListener = onPlayListener;
    }

    public float getLastPlayProgress() {
        return mLastPlayProgress;
    }

    public int getPlayTimes() {
        return mPlayTimes;
    }

    public interface OnPlayListener {
        void onPlay();
        void onCompletion();
        void onPause();
    }
}
