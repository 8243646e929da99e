/*
 * Picks one AutoPlayVideoView inside a RecyclerView and plays it once scrolling settles or the
 * adapter data changes. attachToRecyclerView hooks a scroll listener and an adapter observer, and
 * both lead into delayAutoPlayTargetVideo. That method posts a single runnable on the RecyclerView
 * for 500 ms later. When it runs, it asks the subclass's findTargetView for the view to play,
 * stops the previous view if the target changed, and starts the new one. mPlayerView is the only
 * playback state kept here; the autoplay path and the stop path both use it, and onResume/onPause
 * let the host drive the same cycle from its lifecycle.
 */
package qsbk.app.live.widget.player;

import android.os.Build;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AutoPlayVideoHelper {
    protected RecyclerView mRecyclerView;
    protected AutoPlayVideoView mPlayerView;
    protected int mVideoViewId;

    public AutoPlayVideoHelper(int videoViewId) {
        mVideoViewId = videoViewId;
    }

    /**
     * Does nothing below Lollipop, so on those devices no callbacks are hooked and nothing
     * autoplays. Attaching the same view again is a no-op. Attaching a different view first
     * unhooks the old one, and passing null only detaches.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (mRecyclerView == recyclerView) {
            return;
        }
        if (mRecyclerView != null) {
            destroyCallbacks();
        }
        mRecyclerView = recyclerView;
        if (mRecyclerView != null) {
            setupCallbacks();
        }
    }

    /**
     * Only the adapter set at this moment gets the data observer, so an adapter installed after
     * attaching is not observed.
     */
    protected void setupCallbacks() {
        mRecyclerView.addOnScrollListener(mScrollListener);
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if(adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
    }

    protected void destroyCallbacks() {
        mRecyclerView.removeOnScrollListener(mScrollListener);
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if(adapter != null) {
            adapter.unregisterAdapterDataObserver(mDataObserver);
        }
    }

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        // Set only by real movement, so a scroll state that returns to idle without any scrolling
        // does not trigger a new autoplay.
        boolean mScrolled = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mScrolled) {
                    mScrolled = false;
                    delayAutoPlayTargetVideo();
                }
            } else {
                // Dragging or settling cancels any pending autoplay, so no view is started while
                // the list is still moving.
                recyclerView.removeCallbacks(mAutoPlayTargetVideoRunnable);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                mScrolled = true;
            }
        }
    };

    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            delayAutoPlayTargetVideo();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            delayAutoPlayTargetVideo();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            delayAutoPlayTargetVideo();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            delayAutoPlayTargetVideo();
        }
    };

    private Runnable mAutoPlayTargetVideoRunnable = new Runnable() {
        @Override
        public void run() {
            autoPlayTargetVideo();
        }
    };

    /**
     * When the target changes, the old view is paused or stopped before mPlayerView moves on; a
     * null target leaves nothing playing. Paths ending in .mp4 resume through start(), and other
     * paths go through play().
     */
    protected void autoPlayTargetVideo() {
        AutoPlayVideoView targetView = findTargetView();
        if (mPlayerView != targetView) {
            stopPlayTargetVideo();
            mPlayerView = targetView;
        }
        // Only a view that is not already playing is started, so a rerun on the same target does
        // nothing.
        if (mPlayerView != null && !mPlayerView.isVideoPlaying()) {
            if (mPlayerView.isVideo()) {
                mPlayerView.start();
            } else {
                mPlayerView.play();
            }
        }
    }

    /**
     * Removing before posting collapses bursts: three data changes 100 ms apart give a single run,
     * 500 ms after the last one.
     */
    protected void delayAutoPlayTargetVideo() {
        if(mRecyclerView != null) {
            mRecyclerView.removeCallbacks(mAutoPlayTargetVideoRunnable);
            mRecyclerView.postDelayed(mAutoPlayTargetVideoRunnable, 500);
        }
    }

    public void onResume() {
        delayAutoPlayTargetVideo();
    }

    /**
     * mPlayerView is kept, so a later onResume can restart the same view if it is still the
     * target.
     */
    public void onPause() {
        stopPlayTargetVideo();
    }

    protected void stopPlayTargetVideo() {
        if (mRecyclerView != null) {
            mRecyclerView.removeCallbacks(mAutoPlayTargetVideoRunnable);
        }
        if (mPlayerView != null && mPlayerView.isVideoPlaying()) {
            if (mPlayerView.isVideo()) {
                mPlayerView.pause();
            } else {
                mPlayerView.stop();
            }
        }
    }

    /**
     * Subclasses return the view to play, or null for none; this is only called with a non-null
     * layout manager.
     */
    public abstract AutoPlayVideoView findTargetView(RecyclerView.LayoutManager layoutManager);

    protected AutoPlayVideoView findTargetView() {
        if (mRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager != null) {
                return findTargetView(layoutManager);
            }
        }
        return null;
    }
}
