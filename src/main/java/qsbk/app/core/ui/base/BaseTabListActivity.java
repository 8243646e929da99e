/*
 * Keeps a pull-to-refresh list in step with the signed-in user. initView binds the
 * RefreshRecyclerView, initData records the user id, and each onResume calls forceRefreshIfNeed.
 * That method clears the items when the user id has changed. If the screen is visible and the list
 * is empty, it either shows the not-logged-in placeholder and disables refreshing, or scrolls to
 * the top and starts a refresh. Tab taps and empty-placeholder clicks reuse the same scroll-to-top
 * and refresh path.
 */
package qsbk.app.core.ui.base;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import qsbk.app.core.R;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.OnTabClickListener;
import qsbk.app.core.widget.RefreshRecyclerView;

public abstract class BaseTabListActivity<T> extends BaseActivity implements EmptyPlaceholderView.OnEmptyClickListener, OnTabClickListener {

    public RefreshRecyclerView<T> mRefreshRecyclerView;
    private final String TAG = BaseTabListActivity.class.getSimpleName();
    /**
     * Id of the user the list was last shown for. Comparing it with the current id detects a
     * switch of user.
     */
    private long mLastVisibleUserId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tab_list;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = findViewById(R.id.refresh_recycler_view);
        // Uses the runtime subclass name, so each concrete screen gets its own refresh tag instead
        // of sharing this base class name.
        mRefreshRecyclerView.setRefreshTag(getClass().getSimpleName());
    }

    @Override
    protected void initData() {
        // If this has not run before forceRefreshIfNeed, the field is still 0 and any non-zero
        // current id triggers a clear.
        mLastVisibleUserId = UserInfoProviderHelper.getUserId();
    }

    @Override
    public void onResume() {
        super.onResume();
        forceRefreshIfNeed();
    }

    public boolean isVisibleToUser() {
        return isOnResume;
    }

    public void forceRefreshIfNeed() {
        // Clearing first leaves the list empty, so isNeedRefresh below returns true and the new
        // user's data loads in this same call.
        if (mLastVisibleUserId != UserInfoProviderHelper.getUserId()) {
            mLastVisibleUserId = UserInfoProviderHelper.getUserId();
            clearData();
        }
        if (isVisibleToUser() && isNeedRefresh()) {
            // checkUserLogin is false by default, so this branch is skipped. When a subclass
            // returns true and the placeholder is shown, refreshing stays disabled until
            // forceRefresh calls setEnabled(true) again.
            if (checkUserLogin() && mRefreshRecyclerView.getEmptyView().showIfUserNotLogin(getNotLoginText(), getActivity())) {
                mRefreshRecyclerView.setEnabled(false);
            } else {
                forceRefresh();
            }
        }
    }

    protected boolean isNeedRefresh() {
        // Only an empty list needs data, so returning to a screen that already has items keeps
        // them.
        return mRefreshRecyclerView != null && mRefreshRecyclerView.getItems().isEmpty();
    }

    public void forceRefresh() {
        if (mRefreshRecyclerView != null) {
            GridLayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Jumps to position 0 with offset 0, without animation, so the refresh starts from
                // the top of the list.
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
            // Scrolled away from the top with items present, so only scroll back. At the top or
            // with an empty list, fall through to the refresh check.
            if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0 && !isNeedRefresh()) {
                if (mRefreshRecyclerView.getRecyclerView() != null) {
                    int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int maxSmoothPosition = getMaxSmoothScrollPosition();
                    //超过最大平滑滚动位置时先直接定位到该位置，再平滑滚动到顶部
                    if (firstPosition >= maxSmoothPosition) {
                        // With the default limit of 10, a first visible position of 25 jumps to 10
                        // and then animates the last 10 items. A position of 5 animates straight
                        // to 0.
                        mRefreshRecyclerView.getRecyclerView().scrollToPosition(maxSmoothPosition);
                    }
                    mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
                }
            } else {
                // At the top with items present, this reloads only after a user change, because
                // that is what empties the list.
                forceRefreshIfNeed();
            }
        }
    }

    protected GridLayoutManager getLayoutManager() {
        return mRefreshRecyclerView != null ? mRefreshRecyclerView.getGridLayoutManager() : null;
    }

    protected boolean checkUserLogin() {
        return false;
    }

    protected int getMaxSmoothScrollPosition() {
        return 10;
    }

    protected String getNotLoginText() {
        return "暂未登录";
    }
}
