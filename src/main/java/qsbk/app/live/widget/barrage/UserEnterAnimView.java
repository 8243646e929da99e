/*
 * Queues user-enter messages and plays them one at a time as alpha-video animations, filling the
 * video's image and text slots from the message being played. addEnterMessage appends to
 * mWaitingItems and posts mShowEnterRunnable while isAvailable is true. The runnable pops the
 * head, and setViewContentAndStartAnim either starts playback, which clears isAvailable, or moves
 * straight on to the next item. On config ready the view is resized to full width with height
 * scaled to the video, and on completion isAvailable is reset and the queue is drained further.
 */
package qsbk.app.live.widget.barrage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.AnimView;
import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.inter.OnResourceClickListener;
import com.tencent.qgame.animplayer.mix.Resource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import qsbk.app.core.model.User;
import qsbk.app.core.provider.ImageProvider;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.GiftResHelper;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.widget.alphavideo.AlphaVideoAnimListener;

/**
 * 用户进入动画View
 */
public class UserEnterAnimView extends AnimView {

    private String TAG = "UserEnterAnimView";

    /**
     * Message currently or last played. It is read by the resource fetchers, the click listener
     * and the layout code, and it is not cleared when playback ends.
     */
    private LiveEnterMessage mMessage;
    private Context mContext;
    /**
     * Pending messages in arrival order; only mShowEnterRunnable removes the head.
     */
    private ArrayList<LiveEnterMessage> mWaitingItems = new ArrayList<>();
    /**
     * False from the moment a playback starts until its completion runs scheduleNextStartMarquee.
     * It blocks new starts and is the only window in which avatar clicks are forwarded.
     */
    private volatile boolean isAvailable = true;
    private LiveMessageListener mLiveMessageListener;
    private Animation.AnimationListener mListener;

    private int mWidth;
    private int mHeight;
    /**
     * Lift applied to small animations. updateSmallAnimBottomMargin can replace it, and a value of
     * 0 or less makes small animations centred instead.
     */
    private int mBottomMargin = WindowUtils.dp2Px(200);

    private Runnable mShowEnterRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops duplicate posts queued by several quick addEnterMessage calls, so a burst of
            // messages starts one playback, not several.
            removeCallbacks(this);
            // The queue may be empty here if clearAnim ran after this was posted.
            if (mWaitingItems.size() > 0) {
                LiveEnterMessage message = mWaitingItems.remove(0);
                setViewContentAndStartAnim(message);
            }
        }
    };

    public UserEnterAnimView(Context context) {
        this(context, null);
    }

    public UserEnterAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserEnterAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        setFetchResource(new IFetchResource() {
            @Override
            public void fetchImage(Resource resource, Function1<? super Bitmap, Unit> result) {
                // Each tag is accepted both with and without square brackets.
                String tag = resource.getTag();
                LogUtils.d(TAG, "fetchImage " + tag);
                String url = null;
                if (TextUtils.equals(tag, "[imgUser]") || TextUtils.equals(tag, "imgUser")) {//用户头像
                    if (mMessage != null) {
                        url = mMessage.getUserAvatar();
                    }
                } else if (TextUtils.equals(tag, "[imgAnchor]") || TextUtils.equals(tag, "imgAnchor")) {//主播头像
                    // getAnchor never returns null; an empty User yields an empty url, which ends
                    // in a null result.
                    url = getAnchor().getAvatar();
                }
                // The callback is invoked on every path, with null when there is no image to
                // supply.
                if (!TextUtils.isEmpty(url)) {
                    AppUtils.getInstance().getImageProvider().getCacheBitmap(AppUtils.getInstance().getAppContext(), url,
                            new ImageProvider.BitmapCallback() {
                        @Override
                        public void call(Bitmap bitmap) {
                            result.invoke(bitmap);
                        }

                        @Override
                        public void fail() {
                            result.invoke(null);
                        }
                    });
                } else {
                    result.invoke(null);
                }
            }

            @Override
            public void fetchText(Resource resource, Function1<? super String, Unit> function) {
                String tag = resource.getTag();
                LogUtils.d(TAG, "fetchText " + tag);
                // With no current message, every text slot gets null.
                if (mMessage != null) {
                    if (TextUtils.equals(tag, "[textUser]") || TextUtils.equals(tag, "textUser")) {//用户名字
                        function.invoke(mMessage.getUserName());
                    } else if (TextUtils.equals(tag, "[textAnchor]") || TextUtils.equals(tag, "textAnchor")) {//主播名字
                        function.invoke(getAnchor().getName());
                    } else if (TextUtils.equals(tag, "[content]") || TextUtils.equals(tag, "content")) {//消息内容
                        function.invoke(mMessage.getContent());
                    } else if (TextUtils.equals(tag, "[textFamily]") || TextUtils.equals(tag, "textFamily")) {//勋章文案
                        function.invoke(mMessage.getMessageBadge());
                    } else if (TextUtils.equals(tag, "[levelUser]") || TextUtils.equals(tag, "levelUser")) {//LV.等级
                        function.invoke("LV." + mMessage.getUserLevel());
                    } else if (tag.startsWith("textUserContent")) {//用户名字+消息内容
                        function.invoke(mMessage.getUserName() + " " + mMessage.getContent());
                    } else if (tag.startsWith("textUserLevelContent")) {//LV.等级+用户名字+消息内容
                        function.invoke("LV." + mMessage.getUserLevel() + " " + mMessage.getUserName() + " " + mMessage.getContent());
                    } else if (tag.startsWith("textUserLevel")) {//LV.等级+用户名字
                        function.invoke("LV." + mMessage.getUserLevel() + " " + mMessage.getUserName());
                    } else {
                        function.invoke(null);
                    }
                } else {
                    function.invoke(null);
                }
            }

            @Override
            public void releaseResource(List<Resource> list) {
                LogUtils.d(TAG, "releaseResource " + list);
                // Recycles every bitmap the player hands back, including ones obtained from the
                // image provider.
                for (Resource resource : list) {
                    Bitmap bitmap = resource.getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        });
        setAnimListener(new AlphaVideoAnimListener() {
            @Override
            public boolean onVideoConfigReady(AnimConfig info) {
                // Posted so the layout change goes through the view's message queue rather than
                // running inside the player callback.
                UserEnterAnimView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Falls back to the live size if onMeasure has not recorded one yet.
                        if (mWidth == 0) {
                            mWidth = getWidth();
                        }
                        if (mHeight == 0) {
                            mHeight = getHeight();
                        }
                        boolean isSmallAnim = isSmallUserEnterAnim();//小动画显示在下方,其他居中显示
                        // Defaults used when the config reports 0: 720 wide, and 144 tall for
                        // small animations or 1280 otherwise.
                        int videoWidth = info.getWidth() > 0 ? info.getWidth() : 720;
                        int videoHeight = info.getHeight() > 0 ? info.getHeight() : (isSmallAnim ? 144 : 1280);
                        int showWidth = mWidth;//宽度为View宽度
                        // Keeps the video's aspect ratio at full view width. For example, a 1080
                        // px view and a 720x144 video give 1080*144/720 = 216 px; integer division
                        // truncates.
                        int showHeight = showWidth * videoHeight / videoWidth;
                        LogUtils.d(TAG, "onVideoConfigReady small=" + isSmallAnim + ", bottomMargin=" + mBottomMargin
                                + ", videoWidth=" + videoWidth + ", videoHeight=" + videoHeight
                                + ", viewWidth: " + mWidth + ", viewHeight: " + mHeight
                                + ", showWidth: " + showWidth + ", showHeight: " + showHeight);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) UserEnterAnimView.this.getLayoutParams();
                        params.width = showWidth;
                        params.height = showHeight;
                        params.bottomMargin = isSmallAnim ? mBottomMargin : 0;
                        // Small animations sit at the bottom only when a positive margin exists;
                        // everything else is centred.
                        params.gravity = (isSmallAnim && mBottomMargin > 0) ? Gravity.BOTTOM : Gravity.CENTER;
                        UserEnterAnimView.this.setLayoutParams(params);
                        if (mListener != null) {
                            // The listener receives a null Animation, both here and at the end.
                            mListener.onAnimationStart(null);
                        }
                    }
                });
                return super.onVideoConfigReady(info);
            }

            @Override
            public void onVideoComplete() {
                super.onVideoComplete();
                UserEnterAnimView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Resets isAvailable and pulls the next queued message, so playback is
                        // chained by completions.
                        scheduleNextStartMarquee();
                        if (mListener != null) {
                            mListener.onAnimationEnd(null);
                        }
                    }
                });
            }
        });
        setOnResourceClickListener(new OnResourceClickListener() {
            @Override
            public void onClick(Resource resource) {
                if (mLiveMessageListener != null) {
                    // Forwards the click only while an animation is playing and the message
                    // carries a positive user id.
                    if (mMessage != null && mMessage.getUserId() > 0 && !isAvailable) {
                        mLiveMessageListener.onAnimAvatarClick(mMessage.getConvertedUser());
                    }
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for the config-ready callback, which sizes the view from these values.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    private boolean isSmallUserEnterAnim() {
        return mMessage != null && mMessage.isSmallUserEnterAnim();
    }

    /**
     * Prefers the live user of a LiveBaseActivity host, else UserInfoProviderHelper's user, and
     * never returns null.
     */
    private User getAnchor() {
        User anchor = null;
        if (mContext instanceof LiveBaseActivity) {
            anchor = ((LiveBaseActivity) mContext).getLiveUser();
        } else {
            anchor = UserInfoProviderHelper.getUser();
        }
        if (anchor == null) {
            anchor = new User();
        }
        return anchor;
    }

    /**
     * If an animation is playing, the message waits until completion triggers the next start.
     */
    public void addEnterMessage(LiveEnterMessage enter) {
        addToWaitingQueue(enter);
        takeToStartMarquee();
    }

    private void addToWaitingQueue(LiveEnterMessage enter) {
        mWaitingItems.add(enter);
    }

    private void takeToStartMarquee() {
        // Posting rather than calling directly defers the start to the view's queue.
        if (mWaitingItems.size() > 0 && isAvailable) {
            this.post(mShowEnterRunnable);
        }
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * True only when idle with nothing queued.
     */
    public boolean isAvailableAndEmpty() {
        return (isAvailable && mWaitingItems.isEmpty());
    }

    private void scheduleNextStartMarquee(){
        isAvailable = true;
        takeToStartMarquee();
    }

    /**
     * Sets mMessage before anything else so the fetchers and layout code read the new message. It
     * plays only when the host is a resumed BaseActivity and the resource "enter_" + id (for
     * example "enter_12") is downloaded. Otherwise the message is dropped and the next one is
     * tried.
     */
    public void setViewContentAndStartAnim(LiveEnterMessage enter) {
        mMessage = enter;
        if (mContext instanceof BaseActivity && ((BaseActivity) mContext).isOnResume) {
            final String tag = "enter_" + enter.getEnterAnimId();
            if (GiftResHelper.instance().isGiftResDownloaded(tag)) {
                // Cleared before startPlay so an addEnterMessage during startup queues the message
                // instead of posting another start.
                isAvailable = false;
                File dir = new File(GiftResHelper.instance().getGiftResPath(tag));
                startPlay(dir);
                return;
            } else {
                LogUtils.d(TAG, "enterAnim tag=" + tag + " is not downloaded");
            }
        }
        scheduleNextStartMarquee();
    }

    public void setLiveMessageListener(LiveMessageListener liveMessageListener) {
        mLiveMessageListener = liveMessageListener;
    }

    /**
     * Empties the queue and cancels a pending start. It leaves isAvailable and any running video
     * alone.
     */
    public void clearAnim() {
        mWaitingItems.clear();
        this.removeCallbacks(mShowEnterRunnable);
        clearAnimation();
    }

    /**
     * Detaches the click target first so no avatar click is forwarded after release.
     */
    public void releaseResource() {
        mLiveMessageListener = null;
        this.removeAllViews();
        clearAnim();
    }

    /**
     * Stores the margin for the next config-ready layout. It is reapplied at once only while a
     * small animation is playing and the margin is positive.
     */
    public void updateSmallAnimBottomMargin(int bottomMargin) {
        mBottomMargin = bottomMargin;
        if (!isAvailable && isSmallUserEnterAnim() && mBottomMargin > 0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) UserEnterAnimView.this.getLayoutParams();
            params.bottomMargin = mBottomMargin;
            params.gravity = Gravity.BOTTOM;
            UserEnterAnimView.this.setLayoutParams(params);
        }
    }

    /**
     * Receives start and end notifications, with a null Animation, from the video callbacks.
     */
    public void setOnAnimationListener(Animation.AnimationListener listener) {
        mListener = listener;
    }
}
