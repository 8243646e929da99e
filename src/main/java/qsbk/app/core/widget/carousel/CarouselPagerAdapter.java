package qsbk.app.core.widget.carousel;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages for a {@link CarouselViewPager}: with more than one item the real items are repeated three
 * times and page {@code p} shows item {@code p % count}.
 */
public abstract class CarouselPagerAdapter<V extends CarouselViewPager> extends PagerAdapter {

    private static final int COPIES = 3;

    protected final V mViewPager;

    public CarouselPagerAdapter(V viewPager) {
        mViewPager = viewPager;
    }

    public abstract int getRealDataCount();

    public abstract Object instantiateRealItem(@NonNull ViewGroup container, int position);

    @Override
    public int getCount() {
        int real = getRealDataCount();
        return real > 1 ? real * COPIES : real;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return instantiateRealItem(container, position % getRealDataCount());
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Pages are rebuilt when the items change.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
