/*
 * Shows a floating avatar for a room whose anchor is live, pulses it, and hides it again after a
 * delay taken from the app's index config. setLiveRooms stores the room and the dismiss listener,
 * then calls showLivingAnchor. showLivingAnchor records when it showed the view, stops the
 * previous pulse and pending hide, loads the avatar, starts a looping scale animation plus the
 * frame animation, and posts the hide runnable. The runnable, onDetachedFromWindow and the next
 * show all cancel the same stored AnimatorSet, and cancelAutoDismiss turns the runnable into a
 * no-op.
 */
package qsbk.app.live

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import kotlinx.android.synthetic.main.layout_living_anchor.view.*
import qsbk.app.QsbkApp
import qsbk.app.R
import qsbk.app.extensions.extGetLivingAnchorShowDuration
import qsbk.app.image.FrescoImageloader
import qsbk.app.model.live.LiveRoom
import qsbk.app.utils.SharePreferenceUtils
import qsbk.app.utils.UIHelper

/**
 * Des：正在直播的主播悬浮view
 **/
class LivingAnchorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {
    private var mLiveRoom: LiveRoom? = null
    private var mListener: OnLivingAnchorDismissListener? = null
    /**
     * Starts true, and nothing in this class sets it back once cancelAutoDismiss clears it, so
     * later shows still post the runnable but it does nothing.
     */
    private var needAutoDismiss = true
    /**
     * Kept so the next show, the hide runnable and detach can cancel the endless pulse, which
     * would otherwise never stop on its own.
     */
    private var mScaleAnimatorSet: AnimatorSet? = null
    /**
     * The listener is called before the view is hidden, so it can react while the view is still
     * visible.
     */
    private val mAutoHideRunnable = Runnable {
        if (needAutoDismiss) {
            mListener?.onLivingAnchorDismiss()
            visibility = View.GONE
            mScaleAnimatorSet?.cancel()
        }
    }

    init {
        // Inflating with this view as parent makes the layout's avatar and frame_animation_view
        // children of this FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_living_anchor, this)
    }

    /**
     * 设置直播的信息，以及监听器
     */
    fun setLiveRooms(liveRoom: LiveRoom, listener: OnLivingAnchorDismissListener) {
        this.mLiveRoom = liveRoom
        this.mListener = listener
        showLivingAnchor()
    }

    /**
     * 展示正在直播的主播
     */
    fun showLivingAnchor() {
        // Copied to a local so the null check smart-casts the mutable property.
        val currentLiveRoom = mLiveRoom
        if (currentLiveRoom != null) {
            //record show time
            SharePreferenceUtils.setSharePreferencesValue("last_show_living_time", SystemClock.elapsedRealtime())
            clearAnimation()
            // The earlier room's pulse and auto-hide end here, so only this room's run.
            mScaleAnimatorSet?.cancel()
            removeCallbacks(mAutoHideRunnable)
            //show
            visibility = View.VISIBLE
            //display image
            FrescoImageloader.displayAvatar(avatar, currentLiveRoom.author.headurl,
                    UIHelper.getDefaultAvatar(), true, 0, UIHelper.dip2px(40f))
            //scale animation
            val scaleXAnimation = ObjectAnimator.ofFloat(avatar, SCALE_X, 1f, 0.95f, 1f)
            // Each axis goes 1 → 0.95 → 1, and with REVERSE and INFINITE it repeats until
            // cancelled.
            val scaleYAnimation = ObjectAnimator.ofFloat(avatar, SCALE_Y, 1f, 0.95f, 1f)
            scaleXAnimation.repeatMode = ValueAnimator.REVERSE
            scaleXAnimation.repeatCount = ValueAnimator.INFINITE
            scaleYAnimation.repeatMode = ValueAnimator.REVERSE
            scaleYAnimation.repeatCount = ValueAnimator.INFINITE
            val scaleAnimatorSet = AnimatorSet()
            // The set's duration is applied to each child, so one shrink-and-return cycle takes
            // 1000 ms.
            scaleAnimatorSet.duration = 1000
            scaleAnimatorSet.playTogether(scaleXAnimation, scaleYAnimation)
            // When the pulse starts, the frame drawable is started and set to loop; if the
            // drawable is not an AnimationDrawable, this step is skipped.
            scaleAnimatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    val frameAnimationView = findViewById<ImageView>(R.id.frame_animation_view)
                    (frameAnimationView.drawable as? AnimationDrawable)?.apply {
                        isOneShot = false
                        start()
                    }
                }
            })
            scaleAnimatorSet.start()
            mScaleAnimatorSet = scaleAnimatorSet
            //auto hide
            this.postDelayed(mAutoHideRunnable, QsbkApp.indexConfig().extGetLivingAnchorShowDuration())
        } else {
            // With no room stored, the view is only hidden and the listener is not called.
            visibility = View.GONE
        }
    }

    override fun onDetachedFromWindow() {
        clearAnimation()
        mScaleAnimatorSet?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * Called only from the auto-hide runnable, never when the view is hidden for lack of a room.
     */
    interface OnLivingAnchorDismissListener {
        fun onLivingAnchorDismiss()
    }

    fun cancelAutoDismiss() {
        needAutoDismiss = false
    }
}
