/*
 * Builds a horizontal row of text tabs from a ViewPager's adapter and keeps the tab selection in
 * step with the pager. setupWithViewPager makes one equal-width tab per page, titled by
 * getPageTitle, and makes each tab's tap call setCurrentItem. It also registers a page listener.
 * select marks only the child at the current page as selected, which the tab_text colour state
 * list can show.
 */
package qsbk.app.common.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import qsbk.app.R;

/**
 * A row of tabs, one a page of the pager it is set up with; the page shown is the selected tab.
 */
public class QBTabLayout extends LinearLayout {

    public QBTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The index is copied into a final local per iteration so each tab jumps to its own
            // page; the loop variable itself cannot be captured by the lambda.
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.tab_text));
            tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the starting page at once, since onPageSelected fires only on later changes.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
