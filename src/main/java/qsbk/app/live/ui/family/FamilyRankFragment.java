/*
 * Shows the weekly family ranking as a paged list, plus a floating panel for the signed-in user's
 * own family. initData wires the list, the scroll listener and the two-way pull refresh, then
 * starts two independent requests: forceRefresh for page 1 and requestMyFamily for the panel. load
 * fetches page mIndex into mData, the list the adapter also holds. load, loadMore and the refresh
 * callbacks share mIndex, mLoading and mHasMore to decide what to fetch next. The panel is filled
 * by initMyRank, and setHeadAlpha shows or hides it from the total scroll distance.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.Constants;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.EmptyPlaceholderViewNew;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyRankData;
import qsbk.app.live.ui.NetworkUnavailableTipActivity;
import qsbk.app.live.widget.family.FamilyLevelView;

public class FamilyRankFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Help page under the static domain, opened by the about button.
     */
    public static final String FAMILY_HELP_URL = UrlConstants.STATIC_DOMAIN + "/html/family.html";
    public static final int REQUEST_CODE_LOGIN = 1001;
    private ImageView mCreateIv;
    private ImageView mAboutIv;
    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLinearLayoutManager;
    /**
     * The same list instance is handed to the adapter in initData, so load edits it in place and
     * then calls notifyDataSetChanged; assigning a new list here would leave the adapter showing
     * the old one.
     */
    protected List<FamilyRankData> mData = new ArrayList<>();
    private FamilyRankAdapter mAdapter;
    /**
     * Next page number to request: set to 1 for a refresh and advanced after each successful page.
     */
    private int mIndex = 0;
    /**
     * True from the start of load until its finished callback; the scroll listener and the bottom
     * pull check it so they don't start overlapping page loads.
     */
    private boolean mLoading = false;
    /**
     * Cleared after an empty page or any failure, which stops scroll-triggered paging until a
     * later load returns a non-empty page.
     */
    private boolean mHasMore = true;
    private JsonObjectRequest mRequest;
    EmptyPlaceholderViewNew mEmpty;
    private FamilyRankData mMyFamilyData;
    private FrameLayout mMyRankFl;

    /**
     * Running sum of every dy from onScrolled, in pixels; scrolling back up adds negative values,
     * so it tracks the distance from the top.
     */
    public int mTotalDy = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_family_rank;
    }

    @Override
    protected void initView() {
        mCreateIv = findViewById(R.id.iv_create);
        mAboutIv = findViewById(R.id.iv_about);
        mSwipeRefreshLayout = findViewById(R.id.refresher);
        mRecyclerView = findViewById(R.id.recyclerview);
        mEmpty = findViewById(R.id.empty);

        mMyRankFl = findViewById(R.id.live_gift_rank_me);
        mCreateIv.setOnClickListener(this);
        mAboutIv.setOnClickListener(this);

        // With APP_FLAG 1 the own-rank panel loses its bottom margin; initData also hides both
        // header buttons and clears the refresh layout padding for that flag.
        if (Constants.APP_FLAG == 1) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mMyRankFl.getLayoutParams();
            layoutParams.bottomMargin = 0;
            mMyRankFl.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void initData() {
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new FamilyRankAdapter(getActivity(), mData);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls may page; loadMore then checks whether the end of the list
                // is actually near.
                if (!mLoading && mHasMore && dy > 0) {
                    loadMore();
                }
                mTotalDy += dy;
                setHeadAlpha();
            }
        });

        // A top pull restarts from page 1 and reloads the own-family panel; a bottom pull asks for
        // the next page unless a load is already running.
        mSwipeRefreshLayout.setOnRefreshListener((direction) -> {
            if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
                mIndex = 1;
                load();
                requestMyFamily();
            } else if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                if (!mLoading)
                    loadMore();
            }
        });

        if (Constants.APP_FLAG == 1) {
            mAboutIv.setVisibility(View.GONE);
            mCreateIv.setVisibility(View.GONE);
            mSwipeRefreshLayout.setPadding(0, 0, 0, 0);
        }
        // Page 1 and the own-family data load independently; either may answer first.
        forceRefresh();

        requestMyFamily();
    }

    /**
     * alpha = (mTotalDy - 110dp) / 64dp, so the panel shows at 174dp or more and hides at 110dp or
     * less, and it keeps its state in between. At density 2: start 220px, end 128px; mTotalDy 348
     * gives 1.0 and shows it, 300 gives 0.625 and changes nothing, 200 is negative and hides it.
     */
    protected void setHeadAlpha() {
        if (mTotalDy > 0) {
            float alphaStart = WindowUtils.dp2Px(46 + 64);
            float alphaEnd = WindowUtils.dp2Px(64);
            float alpha = (mTotalDy - alphaStart) / alphaEnd;
            if (alpha >= 1.0f) {
                showMyFamily();
            } else if (alpha <= 0f) {
                hideMyFamily();
            }
        } else {
            hideMyFamily();
        }
    }

    public void forceRefresh() {
        // These views are bound in initView; until then the call does nothing.
        if (mSwipeRefreshLayout == null || mEmpty == null || mRecyclerView == null) {
            return;
        }
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mRecyclerView.smoothScrollToPosition(0);
        mEmpty.hide();
        // Posting runs the spinner and the page-1 load from the view's message queue, after the
        // current work has finished.
        mSwipeRefreshLayout.post(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            mIndex = 1;
            load();
        });
    }

    private void load() {
        // A page still loading is dropped, so its answer cannot land after this one.
        if (mRequest != null) {
            mRequest.cancel();
        }
        mLoading = true;
        // Pages hold 10 rows; the page number is sent as a string.
        mRequest = NetworkRequestBuilder.url(UrlConstants.LIVE_RANK_FAMILY_WEEK).method(Request.Method.GET).params("page", "" + mIndex)
                .params("count", "10").onSuccess((BaseResponse response) -> {
            // The old rows are cleared only on success, so a failed refresh leaves the existing
            // list on screen.
            if (mIndex == 1) {
                mData.clear();
            }
            List<FamilyRankData> data = response.getListResponse("f", new TypeToken<List<FamilyRankData>>() {
            });
            // Each row's c becomes the entry for its t key in the response's "t" object, with "$"
            // replaced by the old c; for example, an entry "a$b" with c "x" yields "axb".
            for (FamilyRankData rankData : data) {
                rankData.c = response.parent.optJSONObject("t").optString(rankData.t).replace("$", rankData.c);
            }
            // An empty page ends paging.
            mHasMore = data != null && data.size() > 0;
            if (mHasMore) {
                // Rows already in mData (by FamilyRankData.equals) are dropped, so a family
                // appears only once across pages.
                Iterator<FamilyRankData> iterator = data.iterator();
                while (iterator.hasNext()) {
                    FamilyRankData family = iterator.next();
                    if (mData.contains(family)) {
                        iterator.remove();
                    }
                }
                mData.addAll(data);
            } else if (mSwipeRefreshLayout.isRefreshing()
                    && mSwipeRefreshLayout.getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                ToastUtil.Short(getString(R.string.no_more_content));
            }
            // The index advances even after an empty page.
            mIndex++;
            mAdapter.notifyDataSetChanged();
            // If nothing is left to show, an empty placeholder with a tap-to-refresh hint replaces
            // the list.
            if (mData == null || mData.isEmpty()) {
                mEmpty.setEmptyContent(false, qsbk.app.core.R.drawable.empty_about_content, AppUtils.getString(qsbk.app.core.R.string.empty),
                        0, qsbk.app.core.R.string.click_to_refresh, null);
                mEmpty.show();
            } else {
                mEmpty.hide();
            }
        }).onFailed((code, message) -> {
            // When no rows are shown, the failure swaps the list for an error view whose retry
            // runs forceRefresh and whose second action opens the network help screen; when rows
            // exist, the list stays.
            if (mData.isEmpty()) {
                mEmpty.showError(getActivity(), code, new EmptyPlaceholderViewNew.OnEmptyClickListener() {
                    @Override
                    public void onEmptyClick(View v) {
                        mEmpty.hide();
                        forceRefresh();
                    }

                    @Override
                    public void onSolutionClick(View v) {
                        NetworkUnavailableTipActivity.launch(getActivity());
                    }
                });
                mSwipeRefreshLayout.setVisibility(View.GONE);
            } else {
                mEmpty.hide();
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            }
            mHasMore = false;
        }).onFinished(() -> {
            // Releases the loading guard and stops whichever spinner started the request.
            mLoading = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }).request();
    }

    private void loadMore() {
        // Loads once the last visible row is within 4 of the end. For example, with 10 items,
        // first visible 3 and 4 children, 7 >= 6 triggers a load. If mIndex is still 1, it is
        // bumped to 2 so that a "more" request never asks for page 1 again; load cancels any
        // request still running.
        int childCount = mLinearLayoutManager.getChildCount();
        int itemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem + childCount >= itemCount - 4) {
            if (mIndex == 1) {
                mIndex++;
            }
            load();
        } else {
            // Not near the end, so any bottom-pull spinner is stopped without loading.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_create) {
            FragmentActivity act = getActivity();
            if (act != null) {
                Intent intent = new Intent(act, FamilyBlankActivity.class);
                act.startActivity(intent);
            }
        } else if (view.getId() == R.id.iv_about) {
            WebActivity.launch(getActivity(), FAMILY_HELP_URL, getString(R.string.family_help));
        }
    }

    /**
     * Rank 1 to 100 shows the number and makes the change icon eligible. Above 100 shows "999+".
     * Zero or below also shows "999+", and in that case the rank block is shifted 70dp and the
     * rank area gets a 50dp minimum width.
     */
    private void initMyRank(final FamilyRankData rankData) {
        if (mMyRankFl == null) {
            return;
        }

        mMyRankFl.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        TextView usernameTv = mMyRankFl.findViewById(R.id.live_gift_username);
        usernameTv.setText(rankData.n);


        boolean hasRank = false;

        if (rankData.r > 0 && rankData.r <= 100) {
            hasRank = true;
            ((TextView) mMyRankFl.findViewById(R.id.rank_num)).setText(String.valueOf(rankData.r));
        } else {
            if (rankData.r > 100) {
                ((TextView) mMyRankFl.findViewById(R.id.rank_num)).setText("999+");
            } else {
                ((TextView) mMyRankFl.findViewById(R.id.rank_num)).setText("999+");
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMyRankFl.findViewById(R.id.fl_rank).getLayoutParams();
                layoutParams.leftMargin = WindowUtils.dp2Px(70);
                mMyRankFl.findViewById(R.id.fl_rank).setLayoutParams(layoutParams);
                mMyRankFl.findViewById(R.id.rank_lin).setMinimumWidth(WindowUtils.dp2Px(50));
            }
        }

        SimpleDraweeView avatarIv = mMyRankFl.findViewById(R.id.avatar);
        avatarIv.setImageURI(rankData.c);

        ((TextView) mMyRankFl.findViewById(R.id.gift_num)).setText(getString(R.string.family_fame, Long.toString(rankData.f)));

        // Tapping the panel opens the family detail screen with the id, image URI, name and b
        // value as extras.
        mMyRankFl.setOnClickListener(v -> {
            if (rankData != null) {
                Intent intent = new Intent(getActivity(), FamilyDetailActivity.class);
                intent.putExtra("familyId", rankData.i);
                intent.putExtra("familyAvatar", rankData.c);
                intent.putExtra("familyName", rankData.n);
                intent.putExtra("familyBadge", rankData.b);
                getActivity().startActivity(intent);
            }
        });

        TextView changeNumTv = mMyRankFl.findViewById(R.id.rank_change_num);
        ImageView changeIconIv = mMyRankFl.findViewById(R.id.rank_change_icon);
        // The change count is hidden; the icon stays visible only for an upward (u > 0) or
        // downward (u < 0) move of a ranked family.
        changeNumTv.setVisibility(View.GONE);
        if (!hasRank) {
            changeIconIv.setVisibility(View.GONE);
        } else {
            changeIconIv.setVisibility(View.VISIBLE);
            if (rankData.u == 0) {
                changeIconIv.setImageResource(R.drawable.live_rank_equal);
                changeIconIv.setVisibility(View.GONE);
            } else if (rankData.u > 0) {
                changeIconIv.setImageResource(R.drawable.live_rank_up);
            } else {
                changeIconIv.setImageResource(R.drawable.live_rank_down);
            }
        }

        mMyRankFl.findViewById(R.id.iv_me).setVisibility(View.INVISIBLE);

        FamilyLevelView familyLevelView = mMyRankFl.findViewById(R.id.fl_level);
        familyLevelView.setVisibility(View.VISIBLE);
        // The level badge is shown only when b is non-empty.
        if (!TextUtils.isEmpty(rankData.b)) {
            familyLevelView.setVisibility(View.VISIBLE);
            familyLevelView.setLevelAndName(rankData.l, rankData.b);
        } else {
            familyLevelView.setVisibility(View.GONE);
        }

    }

    public void showMyFamily() {
        // Shown only after the own-family data has arrived and only while the user is logged in.
        if (mMyRankFl != null && mMyFamilyData != null) {
            if (AppUtils.getInstance().getUserInfoProvider().isLogin()) {
                mMyRankFl.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideMyFamily() {
        if (mMyRankFl != null) {
            mMyRankFl.setVisibility(View.INVISIBLE);
        }
    }

    public void requestMyFamily() {
        // A silent request tagged "my_family" reads the "m" object, rebuilds c the same way load
        // does and fills the panel. The panel's visibility is left to setHeadAlpha.
        NetworkRequestBuilder.url(UrlConstants.FAMILY_MY_DATA).method(Request.Method.GET).tag("my_family").isSilent(true).onSuccess((BaseResponse response) -> {
            mMyFamilyData = response.getResponse("m", new TypeToken<FamilyRankData>() {
            });
            if (mMyFamilyData != null) {
                mMyFamilyData.c = response.parent.optJSONObject("t").optString(mMyFamilyData.t).replace("$", mMyFamilyData.c);
                initMyRank(mMyFamilyData);
            }
        }).request();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user never sees the panel, even if it was filled earlier; showMyFamily also
        // checks the login state.
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            mMyRankFl.setVisibility(View.INVISIBLE);
        }
    }
}
