/*
 * Shows a grid of live streams that loads page by page through a RefreshRecyclerView and reports
 * clicks and visible items to the stats helpers; subclasses supply the feed URL and the stat
 * origin. On the first page only, the "banners" array becomes a full-width carousel header, and
 * the shared mBanners list drives the span lookup, the dot indicator and the carousel adapter.
 * Incoming feeds skip the user's own non-audio live and any author already listed. Visible items
 * are reported on first scroll and on each scroll stop, skipping the window reported last time.
 * That window is cleared and reported again after 400 ms when the list becomes visible again.
 */
package qsbk.app.live.ui.list;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.Banner;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.DotView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.TabIndexListener;
import qsbk.app.core.widget.carousel.CarouselPagerAdapter;
import qsbk.app.core.widget.carousel.CarouselViewPager;
import qsbk.app.live.R;
import qsbk.app.live.ui.NetworkUnavailableTipActivity;
import qsbk.app.live.utils.LiveStatHelper;
import qsbk.app.live.widget.player.AutoPlayVideoView;
import qsbk.app.live.widget.player.GridAutoPlayVideoHelper;

public abstract class LiveListFragment extends BaseFragment implements TabIndexListener {
    private RefreshRecyclerView mRefreshRecyclerView;
    private GridAutoPlayVideoHelper mAutoPlayVideoHelper;

    /**
     * The carousel adapter keeps this same list instance, so it is only ever cleared and refilled
     * in place; assigning a new list here would leave the adapter showing stale banners.
     */
    private List<Banner> mBanners;
    protected View mBannerView;
    protected CarouselViewPager mCarouselViewPager;
    protected DotView mCarouselDotView;
    protected PagerAdapter mCarouselAdapter;

    /**
     * When false, statLiveVisible returns at once; subclasses can switch visibility reporting off
     * through this field.
     */
    protected boolean mLiveVisibleStatable = true;

    // for state live visible
    private boolean mRecyclerViewFirstVisible = true;
    /**
     * Adapter positions (header included) of the window reported last time; NO_POSITION on both
     * ends forms the range [-1, -1], which no real position falls in, so the next report covers
     * every visible item.
     */
    private int mFirstLiveVisiblePosition = RecyclerView.NO_POSITION;
    private int mLastLiveVisiblePosition = RecyclerView.NO_POSITION;
    /**
     * Set by resetLiveVisiblePosition(true) and consumed in onResume, where it triggers one
     * delayed re-report.
     */
    private boolean mResetLiveVisibleWhenStop = false;


    public LiveListFragment() {
        mBanners = new ArrayList<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_list_fragment;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = $(R.id.refresher);
        // Inflated without a parent because it is attached later as the adapter's header view in
        // handleBanner.
        mBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.banner_container, null);
        mCarouselViewPager = mBannerView.findViewById(R.id.carousel_view_pager);
        mCarouselDotView = mBannerView.findViewById(R.id.dot_view);
        mCarouselDotView.setDotNormal(R.drawable.banner_dot_normal);
        mCarouselDotView.setDotSelected(R.drawable.banner_dot_selected);
        mCarouselDotView.setLeftMargin(WindowUtils.dp2Px(2));
        mCarouselDotView.setDotHeight(WindowUtils.dp2Px(4));
        mCarouselDotView.setDotWide(WindowUtils.dp2Px(8));

        mCarouselViewPager.bindRefreshView(mRefreshRecyclerView);

        mCarouselViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The carousel's page index can exceed the banner count, so it is folded onto a
                // dot: with 3 banners, page 4 selects dot 1; the empty check avoids a modulo by
                // zero.
                if (!mBanners.isEmpty()) {
                    mCarouselDotView.setSelectedDot(position % mBanners.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter receives the mBanners reference itself, not a copy, so later changes made by
        // handleBanner reach it.
        mCarouselAdapter = new SimpleCarouselAdapter(mCarouselViewPager, mBanners);
        mCarouselViewPager.setAdapter(mCarouselAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The scroll listener is attached here, when the view hierarchy built in initView already
        // exists.
        observeRecyclerViewScroll();
    }

    @Override
    protected void initData() {
        mRefreshRecyclerView.setRefreshTag(getTabIndex());
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<CommonVideo>() {
            @Override
            public List<CommonVideo> onSuccess(BaseResponse response) {
                // Banners are read only from the first page, so loading more pages never replaces
                // or removes the carousel header.
                if (mRefreshRecyclerView.isFirstPage()) {
                    List<Banner> banners = response.getListResponse("banners", new TypeToken<List<Banner>>() {
                    });

                    handleBanner(banners);
                }

                List<CommonVideo> list = response.getListResponse("feeds", new TypeToken<List<CommonVideo>>() {
                });

                // Only entries that pass both duplicate checks are returned; a null or empty
                // "feeds" array yields an empty list.
                List<CommonVideo> newList = new ArrayList<>();
                if (list != null && !list.isEmpty()) {
                    List<CommonVideo> oldList = mRefreshRecyclerView.getItems();
                    User user = UserInfoProviderHelper.getUser();
                    for (int i = 0; i < list.size(); i++) {
                        CommonVideo video = list.get(i);

                        boolean duplicated = false;

                        // Audio rooms are exempt from the own-live check; for other feeds an entry
                        // is dropped when both origin id and origin match the logged-in user, e.g.
                        // author (origin 1, id 42) against user (origin 1, id 42).
                        boolean audioRoom = video.isAudioRoom();
                        if (!audioRoom && user != null && video.author != null &&
                            video.author.getOriginId() == user.getOriginId() &&
                            video.author.getOrigin() == user.getOrigin()) {
                            duplicated = true;
                        } else {
                            // Entries are compared by author origin id and origin against every
                            // item already in the list, so a second entry from an author already
                            // shown is not added again.
                            for (int j = 0; j < oldList.size(); j++) {
                                CommonVideo oldVideo = oldList.get(j);
                                if (video.author != null && oldVideo.author != null &&
                                    video.author.getOriginId() == oldVideo.author.getOriginId() &&
                                    video.author.getOrigin() == oldVideo.author.getOrigin()) {
                                    duplicated = true;
                                    break;
                                }
                            }
                        }

                        if (!duplicated) {
                            newList.add(video);
                        }
                    }
                }

                return newList;
            }

            @Override
            public void onSolutionClick() {
                NetworkUnavailableTipActivity.launch(getActivity());
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<CommonVideo> list) {

                LiveListAdapter adapter = new LiveListAdapter(getContext(), list, getTabIndex());
                adapter.setOnItemClickListener(new BaseQuickAdapter.ExOnItemClickListener<CommonVideo>() {
                    @Override
                    public void onItemClick(BaseQuickAdapter<CommonVideo, BaseViewHolder> adapter, View view, int position) {
                        CommonVideo video = adapter.getItem(position);
                        if (video != null) {

                            // The stat is sent before navigation, and its extra JSON is passed on
                            // to the live room via toLive.
                            String extraJson = statLiveClick(video, view, position);

                            AppUtils.getInstance().getUserInfoProvider().toLive(getActivity(), video, view, getTabIndex(), position, 0, extraJson);
                            StatServiceHelper.get().onUserClickEvent(video.author, getTabIndex());
                        }
                    }
                });
                return adapter;
            }

            @Override
            public String getRequestUrl() {
                return getLiveRequestUrl();
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                // Each request asks for 10 feeds; the value is passed as a string because the
                // params map only holds strings.
                params.put("count", "10");
                return params;
            }
        });

        if (mRefreshRecyclerView.getGridLayoutManager() != null) {
            // Positions here are adapter positions, header included: with banners present and,
            // say, 2 columns, position 0 (the carousel) spans 2 columns and each live item takes
            // 1.
            mRefreshRecyclerView.getGridLayoutManager().setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int column = 1;

                    if (position == 0 && !mBanners.isEmpty()) {
                        column = mRefreshRecyclerView.getColumnNum();
                    }

                    return column;
                }
            });
        }

        // The helper is keyed on the iv_image view id, the same id isVideoPlaying looks up to
        // decide whether a clicked item was playing.
        mAutoPlayVideoHelper = new GridAutoPlayVideoHelper(R.id.iv_image);
        mAutoPlayVideoHelper.attachToRecyclerView(mRefreshRecyclerView.getRecyclerView());
    }

    /**
     * The click stat uses the origin of the adapter position, while the extra JSON is built from
     * the origin of the adjusted position returned by getStatLivePosition.
     */
    private String statLiveClick(CommonVideo video, View view, int position) {
        String origin = getStatLiveOrigin(position);
        int realPosition = getStatLivePosition(position);

        LiveStatHelper.statLiveClick(origin, video, isVideoPlaying(view), realPosition);

        return LiveStatHelper.generateLiveClickExtraJson(getStatLiveOrigin(realPosition), realPosition);
    }

    /**
     * Returns false when the item has no iv_image view or that view is not an AutoPlayVideoView.
     */
    protected boolean isVideoPlaying(View view) {
        boolean playing = false;
        View image = view.findViewById(R.id.iv_image);
        if (image instanceof AutoPlayVideoView) {
            playing = ((AutoPlayVideoView) image).isVideoPlaying();
        }
        return playing;
    }

    protected int getStatLivePosition(int position) {
        // Shifts to a one-based position (0 becomes 1) only when there is neither a banner view
        // nor any banner; otherwise the position is returned unchanged.
        return (mBannerView == null && mBanners.isEmpty()) ? position + 1 : position;
    }

    /**
     * Replaces the carousel content with the new banners and adds the header; for a null or empty
     * list the adapter drops all header views, and mBanners ends up empty, so the span lookup
     * stops widening position 0.
     */
    protected void handleBanner(List<Banner> banners) {
        // The list is cleared in place because the carousel adapter and the span lookup read the
        // same instance.
        mBanners.clear();
        if (banners != null && !banners.isEmpty()) {
            mBanners.addAll(banners);

            List<String> redirectList = new ArrayList<>();
            for (Banner banner : banners) {
                redirectList.add(banner.redirect_url);
            }
            StatServiceHelper.get().trackBanner(mCarouselViewPager, redirectList);

            // set height by the first banner's ratio
            ViewGroup.LayoutParams lp = mCarouselViewPager.getLayoutParams();
            // The height follows the first banner's ratio over the screen width less 12 dp on each
            // side: a 1080 px screen at 3x density gives 1080 - 72 = 1008 px, and a ratio of 0.3
            // gives a height of 302 px.
            double ratio = banners.get(0).ratio;
            double width = WindowUtils.getScreenWidth() - 2 * WindowUtils.dp2Px(12);
            lp.height = (int) (width * ratio);

            mCarouselDotView.setDotCount(banners.size());
            // A single banner shows no dot row, since there is nothing to page between.
            int dotVisibility = banners.size() == 1 ? View.GONE : View.VISIBLE;
            mCarouselDotView.setVisibility(dotVisibility);
            VdsAgent.onSetViewVisibility(mCarouselDotView, dotVisibility);
            // The adapter is notified before setCurrentItem so that the pager knows the new page
            // count when it jumps to index mBanners.size().
            mCarouselAdapter.notifyDataSetChanged();
            // 默认从第二个元素开始
            mCarouselViewPager.setCurrentItem(mBanners.size());

            // A View can have only one parent, so the header is detached from any earlier parent
            // before it is added again; otherwise addView would throw an IllegalStateException.
            if (mBannerView.getParent() != null) {
                ((ViewGroup)mBannerView.getParent()).removeView(mBannerView);
            }
            ((LiveListAdapter) mRefreshRecyclerView.getAdapter()).addHeaderView(mBannerView);
        } else {
            ((LiveListAdapter) mRefreshRecyclerView.getAdapter()).removeAllHeaderView();
        }

    }

    /**
     * Endpoint that buildRefreshLogic requests each page from.
     */
    public abstract String getLiveRequestUrl();

    /**
     * Stat origin of the live at position.
     *
     * @param position index of list.
     * @return stat origin.
     */
    protected abstract String getStatLiveOrigin(int position);

    @Override
    public void forceRefreshIfNeed() {
        if (isVisibleToUser()) {
            if (mRefreshRecyclerView.getItems().isEmpty()) {
                forceRefresh();
            }

            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onResume();
            }
        } else {
            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onPause();
            }
        }
    }

    public void forceRefresh() {
        mRefreshRecyclerView.forceRefresh();
    }

    /**
     * RecyclerView also calls onScrolled with zero deltas after a layout that changes the visible
     * range, so the first report can come without any user scroll.
     */
    protected void observeRecyclerViewScroll() {
        // 首次滚动时进行首次可见直播上报，之后在滚动停止时上报
        mRefreshRecyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mRecyclerViewFirstVisible) {
                    statLiveVisible();
                    mRecyclerViewFirstVisible = false;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    statLiveVisible();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Applies the re-report requested through resetLiveVisiblePosition(true) once, then clears
        // the request.
        if (mResetLiveVisibleWhenStop) {
            stateListVisibleWhenRevisible();
            mResetLiveVisibleWhenStop = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        LogUtils.d(TAG, "setUserVisibleHint " + isVisibleToUser + ", " + this);
        Fragment parentFragment = getParentFragment();
        // Only a fragment nested in a parent fragment re-reports on this hint, and only when it is
        // visible.
        if (parentFragment != null && isVisibleToUser()) {
            stateListVisibleWhenRevisible();
        }
    }

    /**
     * 列表重新可见时，重新上报可见直播
     */
    private void stateListVisibleWhenRevisible() {
        // Before the first report nothing is done, because the first scroll callback will report
        // anyway.
        if (!mRecyclerViewFirstVisible) {
            resetLiveVisiblePosition();

            // Clearing the window first makes every item visible 400 ms later count as new, so it
            // is reported again.
            mRefreshRecyclerView.getRecyclerView().postDelayed(this::statLiveVisible, 400);
        }
    }

    protected void resetLiveVisiblePosition() {
        resetLiveVisiblePosition(false);
    }

    /**
     * Always clears the reported window; with true it also asks onResume to run a delayed
     * re-report.
     */
    protected void resetLiveVisiblePosition(boolean resetWhenPause) {
        mFirstLiveVisiblePosition = RecyclerView.NO_POSITION;
        mLastLiveVisiblePosition = RecyclerView.NO_POSITION;

        if (resetWhenPause) {
            mResetLiveVisibleWhenStop = true;
        }
    }

    /**
     * 上报可见直播，需扣除头部 banner 的位置
     */
    protected void statLiveVisible() {
        if (!mLiveVisibleStatable) {
            StatServiceHelper.d(TAG, "statLiveVisible: mLiveVisibleStatable is false, return");
            return;
        }

        if (mRefreshRecyclerView.getGridLayoutManager() == null) {
            StatServiceHelper.d(TAG, "statLiveVisible: mRefreshRecyclerView.getGridLayoutManager() is null, return");
            return;
        }

        // A range containing NO_POSITION (an empty or not yet laid out list) ends the call before
        // the stored window changes.
        int first = mRefreshRecyclerView.getGridLayoutManager().findFirstVisibleItemPosition();
        int last = mRefreshRecyclerView.getGridLayoutManager().findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            StatServiceHelper.d(TAG, "statLiveVisible: first(%d) or last(%d) is RecyclerView.NO_POSITION, return", first, last);
            return;
        }

        // The header count converts adapter positions into data positions further down.
        int headViewCount = ((LiveListAdapter)mRefreshRecyclerView.getAdapter()).getHeaderLayoutCount();
        for (int i = first; i <= last; ++i) {
            // Items already reported in the last window are skipped: if it was 0..5 and 2..7 is
            // now visible, only 6 and 7 are reported.
            if (i >= mFirstLiveVisiblePosition && i <= mLastLiveVisiblePosition) {
                StatServiceHelper.d(TAG, "statLiveVisible: i(%d) in [%d, %d], ignore", i, mFirstLiveVisiblePosition, mLastLiveVisiblePosition);
                continue;
            }

            // Any exception thrown while checking the view is ignored, and the item then goes on
            // to the data checks as if it were visible.
            try {
                View itemView = mRefreshRecyclerView.getGridLayoutManager().findViewByPosition(i);
                if (itemView == null || itemView.getVisibility() != View.VISIBLE || !itemView.isShown() || !itemView.getGlobalVisibleRect(new Rect())) {
                    StatServiceHelper.d(TAG, "statLiveVisible: view is not visible, continue");
                    continue;
                }
            } catch (Exception ignored) {
            }

            // With the banner header present (count 1), adapter position 3 maps to data position
            // 2; the header itself maps to -1 and is skipped.
            int dataPosition = i - headViewCount;
            StatServiceHelper.d(TAG, "statLiveVisible: headViewCount = " + headViewCount);
            if (dataPosition < 0 || dataPosition >= mRefreshRecyclerView.getData().size()) {
                // ignore header view or out of range position
                StatServiceHelper.d(TAG, "statLiveVisible: header view or out of range, continue");
                continue;
            }

            Object item = mRefreshRecyclerView.getData().get(dataPosition);
            if (!(item instanceof CommonVideo)) {
                // only stat live video
                continue;
            }

            String origin = getStatLiveOrigin(dataPosition);
            // An empty origin suppresses the report for that item.
            if (!TextUtils.isEmpty(origin)) {
                StatServiceHelper.d(TAG, "origin: " + origin + " item: " + ((CommonVideo) item).toJson());
                LiveStatHelper.statLiveVisible(origin, (CommonVideo) item, dataPosition);
            }
        }
        // The window is stored whether or not any item in it was reported, so the next call skips
        // the whole range.
        mFirstLiveVisiblePosition = first;
        mLastLiveVisiblePosition = last;
    }

    /**
     * Pages through the real banners via CarouselPagerAdapter, which is given real indices in
     * instantiateRealItem; its count comes from the list shared with the fragment.
     */
    protected class SimpleCarouselAdapter extends CarouselPagerAdapter<CarouselViewPager> {

        private List<Banner> mBanners;

        public SimpleCarouselAdapter(CarouselViewPager viewPager, List<Banner> banners) {
            super(viewPager);
            mBanners = banners;
        }

        @Override
        public int getRealDataCount() {
            // A null list is treated as zero banners.
            return mBanners != null ? mBanners.size() : 0;
        }

        @Override
        public Object instantiateRealItem(@NonNull ViewGroup container, int position) {
            // Inflated with attachToRoot false and then added by hand, so that it fills the pager.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.live_banner_view, container, false);

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            SimpleDraweeView iv = view.findViewById(R.id.image);

            iv.setImageURI(mBanners.get(position).url);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    VdsAgent.onClick(this, v);

                    // The position is fixed when the page is created, while the shared list may
                    // have shrunk since then, so a stale index is ignored instead of throwing.
                    if (position >= mBanners.size()) {
                        return;
                    }

                    Banner banner = mBanners.get(position);
                    // web opens a page; live and audio first check the creator's live status; user
                    // opens the profile; any other redirect type does nothing.
                    if ("web".equalsIgnoreCase(banner.redirect_type)) {
                        redirectToWebPage(banner);
                    } else if ("live".equalsIgnoreCase(banner.redirect_type) || "audio".equalsIgnoreCase(banner.redirect_type)) {
                        // A status of 0 in the response, or a failed request, leads to the
                        // creator's user page; any other status opens the live room.
                        NetRequest.getInstance().get(UrlConstants.GET_LIVE, new NetworkCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("creator_id", Long.toString(banner.redirect_id));
                                params.put("creator_source", Long.toString(banner.redirect_source));
                                // Audio banners add contact_type 1 to the live lookup.
                                if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                                    params.put("contact_type", "1");
                                }
                                return params;
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                if (response.optInt("status") == 0) {
                                    redirectToUserPage(banner);
                                } else {
                                    redirectToLiveRoom(banner);
                                }
                            }

                            @Override
                            public void onFailed(int statusCode, String msg) {
                                redirectToUserPage(banner);
                            }
                        }, "get_live", true);
                    } else if ("user".equalsIgnoreCase(banner.redirect_type)) {
                        redirectToUserPage(banner);
                    }
                }
            });

            return view;
        }

        protected void redirectToWebPage(Banner banner) {
            WebActivity.launch(getActivity(), banner.redirect_url);
        }

        protected void redirectToLiveRoom(Banner banner) {
            // Audio banners open the room with the extra "audio" argument; live banners use the
            // two-argument toLive.
            if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                AppUtils.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source, "audio");
            } else {
                AppUtils.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source);
            }

        }

        protected void redirectToUserPage(Banner banner) {
            // A minimal User is built from the banner's redirect fields, and only those fields are
            // set before it is handed to toUserPage.
            User user = new User();
            user.origin = banner.redirect_source;
            user.origin_id = banner.redirect_id;
            user.id = banner.platform_id;
            AppUtils.getInstance().getUserInfoProvider().toUserPage(getActivity(), user);
        }

    }
}
