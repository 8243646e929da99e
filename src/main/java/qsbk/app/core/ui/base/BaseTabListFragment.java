/*
 * Keeps a fragment's pull-to-refresh list in step with the signed-in user. initView binds the list
 * and initData stores the user id. The overridden forceRefreshIfNeed clears the items on a user
 * change, then, when the fragment is visible and the list is empty, either shows the not-logged-in
 * placeholder or scrolls to the top and refreshes. Tab taps scroll long lists back to the top, or
 * reload directly.
 */
package qsbk.app.core.ui.base;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import qsbk.app.core.R;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.OnTabClickListener;
import qsbk.app.core.widget.RefreshRecyclerView;

public abstract class BaseTabListFragment extends BaseFragment implements EmptyPlaceholderView.OnEmptyClickListener, OnTabClickListener {

    protected RefreshRecyclerView mRefreshRecyclerView;
    /**
     * User id the items belong to, set in initData and updated whenever forceRefreshIfNeed sees a
     * different current id.
     */
    private long mLastVisibleUserId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_list;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = findViewById(R.id.refresh_recycler_view);
        mRefreshRecyclerView.setRefreshTag(getClass().getSimpleName());
    }

    @Override
    protected void initData() {
        mLastVisibleUserId = UserInfoProviderHelper.getUserId();
    }

    @Override
    public void forceRefreshIfNeed() {
        if (mLastVisibleUserId != UserInfoProviderHelper.getUserId()) {
            mLastVisibleUserId = UserInfoProviderHelper.getUserId();
            clearData();
        }
        if (isVisibleToUser() && isNeedRefresh()) {
            // Disabling the list keeps the user from refreshing behind the placeholder.
            // forceRefresh is the call that turns it back on.
            if (checkUserLogin() && mRefreshRecyclerView.getEmptyView().showIfUserNotLogin(getNotLoginText(), getActivity())) {
                mRefreshRecyclerView.setEnabled(false);
            } else {
                forceRefresh();
            }
        }
    }

    protected boolean isNeedRefresh() {
        // An empty list, including one just emptied by clearData, is what makes forceRefreshIfNeed
        // load data.
        return mRefreshRecyclerView != null && mRefreshRecyclerView.getItems().isEmpty();
    }

    public void forceRefresh() {
        if (mRefreshRecyclerView != null) {
            GridLayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                // The reset is skipped when item 0 is already fully visible, so the list does not
                // jump needlessly.
                if (firstCompletelyVisibleItem != 0) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            }
            mRefreshRecyclerView.setEnabled(true);
            mRefreshRecyclerView.forceRefresh();
        }
    }

    protected void clearData() {
        if (mRefreshRecyclerView != null && mRefreshRecyclerView.getAdapter() != null) {
            mRefreshRecyclerView.getItems().clear();
            mRefreshRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onEmptyClick(View view) {
        forceRefresh();
    }

    @Override
    public void onTabClick() {
        GridLayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            // The smooth scroll runs only when the list has items and the top item is not fully
            // shown.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0 && !isNeedRefresh()) {
                if (mRefreshRecyclerView.getRecyclerView() != null) {
                    int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int maxSmoothPosition = getMaxSmoothScrollPosition();
                    //超过最大平滑滚动位置时先直接定位到该位置，再平滑滚动到顶部
                    if (firstPosition >= maxSmoothPosition) {
                        // Example: limit 10 and first position 40. The list jumps to 10, then
                        // animates to 0, so the animation covers at most about 10 items.
                        mRefreshRecyclerView.getRecyclerView().scrollToPosition(maxSmoothPosition);
                    }
                    mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
                }
            } else {
                // Unlike forceRefreshIfNeed, a tap here at the top reloads even when items are
                // present.
                forceRefresh();
            }
        }
    }

    protected GridLayoutManager getLayoutManager() {
        return mRefreshRecyclerView != null ? mRefreshRecyclerView.getGridLayoutManager() : null;
    }

    protected boolean checkUserLogin() {
        return false;
    }

    /**
     * Position past which onTabClick jumps before animating. Subclasses may override it.
     */
    protected int getMaxSmoothScrollPosition() {
        return 10;
    }

    protected String getNotLoginText() {
        return "暂未登录";
    }
}
