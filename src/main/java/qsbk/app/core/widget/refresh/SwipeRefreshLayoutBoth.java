/*
 * Takes over a vertical drag once it passes the touch slop toward an edge the content can't scroll
 * past, then on release compares the travel with a density-scaled threshold. The spinner is a
 * ProgressBar that the constructor adds, and each refresh moves it to the pulled edge. While a
 * refresh runs, touches pass through to the content. Nothing here ends a refresh except
 * setRefreshing(false), so the listener's owner must call it.
 */
package qsbk.app.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A layout whose content can be pulled down from its top or up from its bottom to refresh. A pull
 * starts only where the content cannot scroll further that way (see {@link OnChildScrollCallback});
 * released past a threshold it shows the spinner at that edge and calls the listener with the edge.
 */
public class SwipeRefreshLayoutBoth extends FrameLayout {

    public enum SwipeRefreshLayoutDirection {
        TOP, BOTTOM
    }

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    public interface OnChildScrollCallback {
        boolean canChildScrollUp(SwipeRefreshLayoutBoth layout, View target);

        boolean canChildScrollDown(SwipeRefreshLayoutBoth layout, View target);
    }

    /**
     * The pull length, in dp, needed to start a refresh; at density 3 it becomes 192 px.
     */
    private static final int TRIGGER_DISTANCE_DP = 64;

    private final ProgressBar mProgress;
    private final int mTouchSlop;
    private final int mTriggerDistance;

    private OnRefreshListener mListener;
    private OnChildScrollCallback mChildScrollCallback;
    private boolean mRefreshing;
    private SwipeRefreshLayoutDirection mDirection = SwipeRefreshLayoutDirection.TOP;

    /**
     * The finger's y at ACTION_DOWN; every drag distance is measured from it.
     */
    private float mDownY;
    /**
     * The edge this gesture has been recognised as pulling from, or null while that is undecided
     * and after the gesture ends.
     */
    private SwipeRefreshLayoutDirection mDragDirection;

    public SwipeRefreshLayoutBoth(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBoth(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = (int) (TRIGGER_DISTANCE_DP * getResources().getDisplayMetrics().density);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        // The spinner is 40 dp square (120 px at density 3) and starts at the top; showRefreshing
        // moves it to the pulled edge.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        addView(mProgress, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setOnChildScrollCallback(OnChildScrollCallback callback) {
        mChildScrollCallback = callback;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * The edge of the current or last refresh.
     */
    public SwipeRefreshLayoutDirection getDirection() {
        return mDirection;
    }

    /**
     * Turned on from outside, the refresh counts as one from the top.
     */
    public void setRefreshing(boolean refreshing) {
        // Only a fresh start resets the edge to TOP; a call made while already refreshing keeps
        // the edge of the pull in progress.
        if (refreshing && !mRefreshing) {
            mDirection = SwipeRefreshLayoutDirection.TOP;
        }
        showRefreshing(refreshing);
    }

    private void showRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        if (refreshing) {
            LayoutParams lp = (LayoutParams) mProgress.getLayoutParams();
            lp.gravity = (mDirection == SwipeRefreshLayoutDirection.BOTTOM ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL;
            mProgress.setLayoutParams(lp);
            // Makes the spinner the last child so it draws over the content, which XML inflation
            // adds after it.
            mProgress.bringToFront();
        }
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public boolean canScrollVertically(View target, int direction) {
        // A null or not-visible target counts as unable to scroll, so a pull can start over an
        // empty or hidden list.
        return target != null && target.getVisibility() == VISIBLE && target.canScrollVertically(direction);
    }

    private View getTarget() {
        // The content is the first child that isn't the spinner, wherever bringToFront has moved
        // the spinner.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mProgress) {
                return child;
            }
        }
        return null;
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        // When a callback is set, it decides for the target instead of the default check; -1 asks
        // whether the content can still scroll toward its top.
        return mChildScrollCallback != null ? mChildScrollCallback.canChildScrollUp(this, target) : canScrollVertically(target, -1);
    }

    private boolean canChildScrollDown() {
        View target = getTarget();
        return mChildScrollCallback != null ? mChildScrollCallback.canChildScrollDown(this, target) : canScrollVertically(target, 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled or refreshing, the gesture is left to the child, so a second pull can't
        // start until the refresh ends.
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = null;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragDirection = null;
                break;
        }
        // Returning true once an edge is chosen takes the rest of the gesture from the child and
        // routes it to onTouchEvent.
        return mDragDirection != null;
    }

    private void checkDragStart(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        // A move within the touch slop decides nothing, and once an edge is chosen it holds for
        // the rest of the gesture. A downward move (dy > 0) can only begin a pull from the top,
        // and an upward move only a pull from the bottom.
        if (mDragDirection == null && Math.abs(dy) > mTouchSlop) {
            if (dy > 0 && !canChildScrollUp()) {
                mDragDirection = SwipeRefreshLayoutDirection.TOP;
            } else if (dy < 0 && !canChildScrollDown()) {
                mDragDirection = SwipeRefreshLayoutDirection.BOTTOM;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Claiming ACTION_DOWN makes the layout receive the rest of the gesture when no
                // child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                return true;
            case MotionEvent.ACTION_UP:
                SwipeRefreshLayoutDirection direction = mDragDirection;
                float distance = ev.getY() - mDownY;
                mDragDirection = null;
                // The release must have travelled past the threshold toward the chosen edge. With
                // a 192 px threshold, a touch down at y 100 and up at y 300 gives 200 and starts a
                // top refresh; a bottom pull needs a distance below -192.
                if (direction == SwipeRefreshLayoutDirection.TOP && distance > mTriggerDistance
                        || direction == SwipeRefreshLayoutDirection.BOTTOM && -distance > mTriggerDistance) {
                    mDirection = direction;
                    showRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh(direction);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragDirection = null;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
