package qsbk.app.core.widget.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A pager that turns by itself every few seconds and endlessly (see {@link CarouselPagerAdapter}).
 * While a finger is on it, the bound refresh layout can't start a pull and the turning waits.
 */
public class CarouselViewPager extends ViewPager {

    private static final long TURN_INTERVAL = 4000;

    private View mRefreshView;
    private boolean mTouching;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!mTouching && isShown() && adapter instanceof CarouselPagerAdapter && ((CarouselPagerAdapter<?>) adapter).getRealDataCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            scheduleTurn();
        }
    };

    public CarouselViewPager(Context context) {
        this(context, null);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE) {
                    keepInMiddle();
                }
            }
        });
    }

    /**
     * The refresh layout around the list that holds this pager.
     */
    public void bindRefreshView(View refreshView) {
        mRefreshView = refreshView;
    }

    /**
     * Moves back to the same banner in the middle copy, so there is always room to turn both ways.
     */
    private void keepInMiddle() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof CarouselPagerAdapter) {
            int real = ((CarouselPagerAdapter<?>) adapter).getRealDataCount();
            int current = getCurrentItem();
            if (real > 1 && (current < real || current >= 2 * real)) {
                setCurrentItem(real + current % real, false);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mTouching = true;
            if (mRefreshView != null) {
                mRefreshView.setEnabled(false);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouching = false;
            if (mRefreshView != null) {
                mRefreshView.setEnabled(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void scheduleTurn() {
        removeCallbacks(mTurn);
        postDelayed(mTurn, TURN_INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}
