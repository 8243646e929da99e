/*
 * Shows a paged grid of one-on-one feed items with an optional looping banner carousel as its
 * header, and walks new users through a highlight guide on the one-on-one entry card. initData
 * gives RefreshRecyclerView a listener that supplies the request URL and params, builds the
 * adapter, and turns each response into list items through onRequestSuccess. On the first page,
 * onRequestSuccess also refills the mBanners list the carousel adapter reads and inserts the entry
 * card at the index the server gives. After each load, guideLive decides whether to guide;
 * fixedAndGuide then scrolls to the top and, after short delays, anchors the guide on the entry
 * card's view. Starting a feed item needs camera, audio and storage permissions, and a denied
 * check parks the item in mOvo so onActivityResult can retry it.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.Banner;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.OneVsOneEntry;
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
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.DotView;
import qsbk.app.core.widget.EmptyPlaceholderViewNew;
import qsbk.app.core.widget.OnTabClickListener;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.carousel.CarouselPagerAdapter;
import qsbk.app.core.widget.carousel.CarouselViewPager;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OneVsOneRecyclerAdapter;
import qsbk.app.live.ui.NetworkUnavailableTipActivity;
import qsbk.app.live.utils.GuideHelper;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.widget.BorderSpaceItemDecoration;
import qsbk.app.live.widget.live.LivePermissionDialog;

public class OneVsOneFragment extends BaseFragment implements EmptyPlaceholderViewNew.OnEmptyClickListener, OnTabClickListener {

    private static final String TAG = "OneVsOneFragment";

    /**
     * Request code passed to LivePermissionDialog and matched in onActivityResult to resume a
     * one-on-one start that was waiting for permissions.
     */
    private static final int REQ_CODE_PERMISSION = 12031;

    protected View mBannerView;

    /**
     * SimpleCarouselAdapter holds this same list instance, so clearing and adding here is what
     * changes the carousel pages; only the first page of a refresh rebuilds it.
     */
    protected final List<Banner> mBanners = new ArrayList<>();

    protected CarouselViewPager mCarouselViewPager;
    protected PagerAdapter mCarouselAdapter;


    protected RecyclerView mRecyclerView;

    protected RefreshRecyclerView<OneVsOneRecyclerAdapter.OvoItemEntity> mRefreshRecyclerView;
    protected GridLayoutManager mLayoutManager;
    /**
     * Target and one-shot flag set by scrollToPosition when the target lies below the visible
     * range; the scroll listener from initRecyclerView consumes and clears them on the next scroll
     * callback.
     */
    private int mTargetScrollPosition;
    private boolean mScrolling;

    /**
     * Set to true when a first page carried an entry card that was actually inserted; guideLive
     * checks it before trying to guide onto the entry card.
     */
    private boolean mHasOneVsOneEntry;
    /**
     * Controller of the guide currently shown for each kind; while either is non-null, guideLive
     * shows no further guide.
     */
    private Controller mGuideOvoController;
    private Controller mGuideLiveController;
    private Runnable mFixGuideRunnable;
    private Runnable mGuideRunnable;
    protected DotView mCarouselDotView;
    /**
     * Feed item whose start was blocked by missing permissions, kept so onActivityResult can start
     * it again.
     */
    private OneVsOne mOvo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_one_vs_one;
    }

    @Override
    protected void initView() {
        $(R.id.tv_title).setVisibility(View.GONE);
        mRefreshRecyclerView = $(R.id.refresher);
        initBannerView();
    }

    private void initBannerView() {
        // Inflated without a parent; it only enters the list when addBanner sets it as the adapter
        // header.
        mBannerView = LayoutInflater.from(getContext()).inflate(R.layout.live_one_vs_one_banner_container, null);
        mCarouselViewPager =  mBannerView.findViewById(R.id.carousel_view_pager);

        mCarouselDotView = mBannerView.findViewById(R.id.dot_view);
        mCarouselDotView.setDotNormal(R.drawable.banner_dot_normal);
        mCarouselDotView.setDotSelected(R.drawable.banner_dot_selected);
        mCarouselDotView.setLeftMargin(WindowUtils.dp2Px(2));
        mCarouselDotView.setDotHeight(WindowUtils.dp2Px(4));
        mCarouselDotView.setDotWide(WindowUtils.dp2Px(8));

        mCarouselViewPager.bindRefreshView(mRefreshRecyclerView);
        mCarouselViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (!mBanners.isEmpty()) {
                    // Carousel page positions run past the banner count (addBanner selects page
                    // mBanners.size()), so the position is taken modulo the count; with 3 banners,
                    // page 4 selects dot 1. The empty check avoids a modulo by zero.
                    mCarouselDotView.setSelectedDot(position % mBanners.size());
                }
            }
        });
        // The adapter receives the shared mBanners list itself, not a copy, so later changes only
        // need notifyDataSetChanged.
        mCarouselAdapter = new SimpleCarouselAdapter(mCarouselViewPager, mBanners);
        mCarouselViewPager.setAdapter(mCarouselAdapter);
    }

    @Override
    protected void initData() {
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();
        initRecyclerView();
        mRefreshRecyclerView.setRefreshTag(TAG);
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<OneVsOneRecyclerAdapter.OvoItemEntity>() {

            @Override
            public List<OneVsOneRecyclerAdapter.OvoItemEntity> onSuccess(BaseResponse baseResponse) {
                return OneVsOneFragment.this.onRequestSuccess(baseResponse);
            }

            @Override
            public void onFinished() {
                // Runs after every load, so the guide can appear as soon as the list has content
                // laid out.
                guideLive();
            }

            @Override
            public RecyclerView.Adapter<?> getAdapter(List<OneVsOneRecyclerAdapter.OvoItemEntity> data) {
                // Inside this anonymous listener, getTag resolves to its own override below, so
                // the tag is "1v1", not the fragment's tag.
                final String tag = getTag();
                OneVsOneRecyclerAdapter adapter = new OneVsOneRecyclerAdapter(data, tag);
                adapter.setOnItemClickListener((itemAdapter, view, position) -> {
                    // Positions are checked against the current data size, so a click on a
                    // position the data no longer holds does nothing. The entry card opens the
                    // one-on-one detail page; a feed item opens its author's page and records a
                    // click stat under the tag.
                    if (position < mRefreshRecyclerView.getData().size()) {
                        OneVsOneRecyclerAdapter.OvoItemEntity item = mRefreshRecyclerView.getData().get(position);
                        if(item.isOvoEntry()) {
                            clickOvoEntry();
                        } else if(item.isOvo()) {
                            OneVsOne ovo = item.getOvo();
                            AppUtils.getInstance().getUserInfoProvider().toUserPage(getActivity(), ovo.author);
                            StatServiceHelper.get().onUserClickEvent(ovo.author, tag);
                        }
                    }
                });
                // Child-view clicks only act on feed items and go through startOvo, which may
                // first ask for permissions.
                adapter.setOnItemChildClickListener((itemAdapter, view, position) -> {
                    if (position < mRefreshRecyclerView.getData().size()) {
                        OneVsOneRecyclerAdapter.OvoItemEntity item = mRefreshRecyclerView.getData().get(position);
                        if(item.isOvo()) {
                            startOvo(item.getOvo());
                        }
                    }
                });
                return adapter;
            }

            @Override
            public String getRequestUrl() {
                return UrlConstants.ONE_VS_ONE_LIST;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                params.put("source", UserInfoProviderHelper.getUserOriginStr());
                params.put("source_id", UserInfoProviderHelper.getUserIdStr());
                // Page size requested from the server for each load.
                params.put("count", "20");
                return params;
            }

            @Override
            public void onSolutionClick() {
                NetworkUnavailableTipActivity.launch(getActivity());
            }

            @Override
            public String getTag() {
                // Same tag the adapter and the click stats receive through getAdapter above.
                return "1v1";
            }
        });

    }
    //未授权时请求权限，否则进入一对一详情页
    private void startOvo(OneVsOne ovo) {
        // If any required permission is missing, the item is remembered and the permission dialog
        // opens; a RESULT_OK from it calls startOvo again through onActivityResult.
        if(!isOvoPermissionsGrant()) {
            mOvo = ovo;
            LivePermissionDialog.show(getActivity(),getString(R.string.one_vs_one_entry_title),false, REQ_CODE_PERMISSION);
        } else {
            // Opens the detail route with the item as "data", type 1 and source "1v1";
            // clickOvoEntry uses the same route with no item and source "ovo_list".
            ARouter.getInstance().build("/ovo/detail")
                    .withSerializable("data",ovo)
                    .withInt("type",1)
                    .withString("from", "1v1")
                    .withTransition(R.anim.roll_up,R.anim.still_when_down)
                    .navigation(getActivity());
        }
    }
    //检测播放录制权限有没有开启
    private boolean isOvoPermissionsGrant() {
        // All three permissions must be granted; evaluation stops at the first one missing.
        return  PermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA)
                && PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                && PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // 检测到开启权限
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // startOvo checks the permissions again, so the dialog reappears if any of them is still
        // denied.
        if(requestCode == REQ_CODE_PERMISSION && resultCode == Activity.RESULT_OK) {
           // mOvo keeps the last item that opened the dialog and is not cleared here, so a later
           // RESULT_OK without a new tap retries that same item.
           if(mOvo != null) {
               startOvo(mOvo);
           } else {
               LogUtils.d(TAG, "onActivityResult: mOvo is null!");
           }
        }
    }

    private void initRecyclerView() {
        mLayoutManager = mRefreshRecyclerView.getGridLayoutManager();
        int spaceWidthPx = WindowUtils.dp2Px(5);
        // Adds 5dp spacing between grid cells.
        mRefreshRecyclerView.getRecyclerView().addItemDecoration(new BorderSpaceItemDecoration(spaceWidthPx));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // One-shot correction: on the first scroll callback after the flag is set, the
                // flag is cleared and, if the target's view is laid out, the list scrolls by that
                // view's top so the target lands at the top edge. If the target is not yet on
                // screen, the correction is skipped.
                if (mScrolling) {
                    mScrolling = false;

                    // Converts the adapter position to a child index; target 10 with first visible
                    // 7 gives child 3.
                    int childIndex = mTargetScrollPosition - mLayoutManager.findFirstVisibleItemPosition();
                    if (childIndex >= 0 && childIndex < recyclerView.getChildCount()) {
                        int movedDistance = recyclerView.getChildAt(childIndex).getTop();
                        recyclerView.smoothScrollBy(0, movedDistance);
                    }
                }
            }
        });
    }


    private void clickOvoEntry() {
        ARouter.getInstance().build("/ovo/detail")
                .withInt("type",1)
                .withString("from", "ovo_list")
                .withTransition(R.anim.roll_up,R.anim.still_when_down)
                .navigation(getActivity());
    }


    protected List<OneVsOneRecyclerAdapter.OvoItemEntity> onRequestSuccess(BaseResponse baseResponse) {

        // Only the first page rebuilds the banners, so loading more pages keeps the carousel as it
        // is.
        if (mRefreshRecyclerView.isFirstPage()) {
            mBanners.clear();
            List<Banner> banners = baseResponse.getListResponse("banner", new TypeToken<List<Banner>>() {
            });
            addBanner(banners);
        }

        List<OneVsOneRecyclerAdapter.OvoItemEntity> items = new ArrayList<>();

        List<OneVsOne> ovos = baseResponse.getListResponse("feeds", new TypeToken<List<OneVsOne>>() {
        });
        if (ovos != null && !ovos.isEmpty()) {
            for (OneVsOne ovo : ovos) {
                // Feeds the adapter reports as already present in the loaded data are skipped, so
                // pages that overlap do not repeat items.
                if (!OneVsOneRecyclerAdapter.contains(getData(), ovo)) {
                    items.add(OneVsOneRecyclerAdapter.OvoItemEntity.wrap(ovo));
                }
            }
        }

        if (mRefreshRecyclerView.isFirstPage()) {
            OneVsOneEntry oneVsOneEntry = baseResponse.getResponse("one_enter", new TypeToken<OneVsOneEntry>() {});
            // The entry card goes in only if its index is below the new item count. With 5 feeds,
            // index 2 makes it the third item, while index 5 or more drops it.
            if(oneVsOneEntry != null && oneVsOneEntry.index < items.size()) {
                items.add(oneVsOneEntry.index, OneVsOneRecyclerAdapter.OvoItemEntity.wrap(oneVsOneEntry));
                mHasOneVsOneEntry = true;
            }
        }

        return items;
    }

    private void addBanner(List<Banner> banners) {
        if (banners != null && !banners.isEmpty()) {
            mBanners.addAll(banners);

            ViewGroup.LayoutParams layoutParams = mCarouselViewPager.getLayoutParams();
            // The banner width is the screen width minus 12dp on each side, and the height is that
            // width times the first banner's ratio. At density 3 on a 1080px screen this gives
            // width 1008; with ratio 0.3, the height is 302.
            int parentWidth = WindowUtils.getScreenWidth() - WindowUtils.dp2Px(12) * 2;
            double bannerRatio = banners.get(0).ratio;
            layoutParams.height = (int) (parentWidth * bannerRatio);

            mCarouselDotView.setDotCount(banners.size());
            // A single banner gets no dots.
            mCarouselDotView.setVisibility(banners.size() == 1 ? View.GONE : View.VISIBLE);

            mCarouselAdapter.notifyDataSetChanged();
            // Selecting page mBanners.size() shows the first banner, since onPageSelected maps it
            // to dot 0.
            mCarouselViewPager.setCurrentItem(mBanners.size());

            // The header exists only while there are banners; an empty or missing banner list
            // removes every header.
            getAdapter().setHeaderView(mBannerView);
        } else {
            getAdapter().removeAllHeaderView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enabled here because checkNetworkAndLoginError disables the refresher for logged-out
        // users.
        mRefreshRecyclerView.setEnabled(true);
        // Loads automatically only when nothing is loaded yet and the fragment is visible. On the
        // first resume the view is not attached to the window yet, so this is checked once it is.
        mRefreshRecyclerView.post(() -> {
            // Auto-loads on resume only when nothing is loaded yet and the fragment is visible.
            if (mRefreshRecyclerView.getData().isEmpty() && isVisible()) {
                forceRefresh();
            }
        });
    }

    public void forceRefresh() {
        // checkNetworkAndLoginError returns true when loading must not start.
        if (!checkNetworkAndLoginError()) {
            OneVsOneHelper.checkOneVsOneAnchorStatus(null);
            mRefreshRecyclerView.forceRefresh();
        }
    }

    private boolean checkNetworkAndLoginError() {
        RecyclerView recyclerView = mRefreshRecyclerView.getRecyclerView();
        // The list and spinner are shown up front; the logged-out branch hides the list and, when
        // it shows an empty message, stops the spinner.
        recyclerView.setVisibility(View.VISIBLE);
        mRefreshRecyclerView.setRefreshing(true);
        // Only the login state decides the return value; the network check runs only for
        // logged-out users, to pick which empty message to show.
        if (AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            mRefreshRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
            if (mRefreshRecyclerView.getData() != null && !mRefreshRecyclerView.getData().isEmpty()) {
                //空白页
                mRefreshRecyclerView.getEmptyView().hide();
            }
            return false;
        } else {
            mRefreshRecyclerView.getRecyclerView().setVisibility(View.GONE);
            //没网或者没有登陆
            if (mRefreshRecyclerView.getEmptyView().showIfNetworkNotWell(getActivity(), this) || mRefreshRecyclerView.getEmptyView().showIfUserNotLogin(
                    AppUtils.getString(R.string.live_one_vs_one_not_login), getActivity())) {
                mRefreshRecyclerView.setRefreshing(false);
                if (mRefreshRecyclerView.getData() != null && !mRefreshRecyclerView.getData().isEmpty()) {
                    mRefreshRecyclerView.getData().clear();
                    mRefreshRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
            // Disabled until onResume enables it again, so pull-to-refresh does nothing while
            // logged out.
            mRefreshRecyclerView.setEnabled(false);
            return true;
        }
    }


    @Override
    public void onEmptyClick(View v) {
        forceRefresh();
    }

    @Override
    public void onSolutionClick(View v) {
        NetworkUnavailableTipActivity.launch(v.getContext());
    }

    @Override
    public void onTabClick() {
        if (mRefreshRecyclerView != null) {
            GridLayoutManager layoutManager = mRefreshRecyclerView.getGridLayoutManager();
            // When the list is already at its top, or empty, the tap refreshes; otherwise it
            // scrolls back to the top.
            if ((layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) || mRefreshRecyclerView.getData().isEmpty()) {
                forceRefresh();
            } else if (layoutManager != null && mRefreshRecyclerView.getRecyclerView() != null) {
                // From far down, the list first jumps to item 12, so the smooth scroll covers at
                // most 12 items.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() > 12) {
                    mRefreshRecyclerView.getRecyclerView().scrollToPosition(12);
                }
                mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
            }
        }
    }

    private OneVsOneRecyclerAdapter getAdapter() {
        return (OneVsOneRecyclerAdapter) mRefreshRecyclerView.getAdapter();
    }

    @Override
    public void forceRefreshIfNeed() {
        // The guide is only attempted while the fragment is visible to the user.
        super.forceRefreshIfNeed();
        if (isVisibleToUser()) {
            guideLive();
        }
    }

    /**
     * Builds carousel pages from the fragment's shared banner list, using the position it receives
     * directly as the banner index.
     */
    class SimpleCarouselAdapter extends CarouselPagerAdapter<CarouselViewPager> {

        private final List<Banner> mBanners;

        public SimpleCarouselAdapter(CarouselViewPager viewPager, List<Banner> banners) {
            super(viewPager);
            mBanners = banners;
        }

        @Override
        public int getRealDataCount() {
            return mBanners != null ? mBanners.size() : 0;
        }

        @Override
        public Object instantiateRealItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.live_one_vs_one_banner_view, null);
            SimpleDraweeView image = view.findViewById(R.id.image);
            image.setImageURI(Uri.parse(mBanners.get(position).url));
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setOnClickListener(v -> {

                // The list is read again at click time, because a refresh may have cleared and
                // refilled it since this page was built.
                if (position >= mBanners.size()) {
                    return;
                }
                final Banner banner = mBanners.get(position);
                // Dispatches on redirect_type, ignoring case; a type matched by none of the
                // branches does nothing.
                if ("web".equalsIgnoreCase(banner.redirect_type)) {
                    redirectToWebPage(banner);
                } else if ("live".equalsIgnoreCase(banner.redirect_type) || "audio".equalsIgnoreCase(banner.redirect_type)) {
                    // For live or audio banners, asks the server for the creator's live status:
                    // status 0 or a failed request opens the user page, and any other status opens
                    // the live room.
                    NetRequest.getInstance()
                            .get(UrlConstants.GET_LIVE,
                                    new NetworkCallback() {
                                        @Override
                                        public Map<String, String> getParams() {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("creator_id", Long.toString(banner.redirect_id));
                                            params.put("creator_source", Long.toString(banner.redirect_source));
                                            // Audio banners add contact_type 1 to the live status
                                            // query.
                                            if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                                                params.put("contact_type", "1");
                                            }
                                            return params;
                                        }

                                        @Override
                                        public void onSuccess(JSONObject json) {
                                            if (json.optInt("status") == 0) {
                                                redirectToUserPage(banner);
                                            } else {
                                                redirectToLiveRoom(banner);
                                            }
                                        }

                                        @Override
                                        public void onFailed(int errorCode, String error) {
                                            redirectToUserPage(banner);
                                        }
                                    }, "get_live", true);
                } else if ("user".equalsIgnoreCase(banner.redirect_type)) {
                    redirectToUserPage(banner);
                } else if ("main".equalsIgnoreCase(banner.redirect_type)) {
                    //跳转到app主页的tab
                    AppUtils.getInstance().getUserInfoProvider().toMain(getActivity(), banner.redirect_url);
                } else if("charge".equalsIgnoreCase(banner.redirect_type)) {
                    AppUtils.getInstance().getUserInfoProvider().toPay(getActivity(), 0);
                } else if("auth".equalsIgnoreCase(banner.redirect_type)) {
                    //跳转到实名认证页面
                    AppUtils.getInstance().getUserInfoProvider().toAuth(getActivity());
                } else if("edit".equalsIgnoreCase(banner.redirect_type)) {
                    //进入编辑用户信息页面
                    AppUtils.getInstance().getUserInfoProvider().toEdit(getActivity());
                } else if("withdraw".equalsIgnoreCase(banner.redirect_type)) {
                    //进入提现页面
                    AppUtils.getInstance().getUserInfoProvider().toWithdraw(getActivity());
                }
            });
            return view;
        }

        private void redirectToWebPage(Banner banner) {
            String url = banner.redirect_url;
            WebActivity.launch(getActivity(), url);
        }

        final void redirectToLiveRoom(Banner banner) {
            // Audio banners pass the extra "audio" argument when opening the room.
            if ("audio".equalsIgnoreCase(banner.redirect_type)) {
                AppUtils.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source, "audio");
            } else {
                AppUtils.getInstance().getUserInfoProvider().toLive(getActivity(), String.valueOf(banner.redirect_id), banner.redirect_source);
            }
        }

        final void redirectToUserPage(Banner banner) {
            // Builds a minimal User from the banner's ids, which is all the user page call
            // receives.
            User user = new User();
            user.origin = banner.redirect_source;
            user.origin_id = banner.redirect_id;
            user.id = banner.platform_id;
            AppUtils.getInstance().getUserInfoProvider().toUserPage(getActivity(), user);
        }

    }

    private void guideLive() {
        Context context = getContext();
        // Once both guides are done, any guide still held is removed and nothing more is shown.
        if (GuideManager.isOneVsOneGuided(context) && GuideManager.isLiveRoomGuided(context)) {
            resetOvoGuideController();
            resetLiveGuideController();
            LogUtils.d(TAG, "guideLive: OneVsOne and LiveRoom had guided, and return");
            return;
        }
        // A guide still held for either kind blocks a new one, so repeated loads do not stack
        // guides.
        if (mGuideOvoController != null || mGuideLiveController != null) {
            LogUtils.d(TAG, "guideLive: Controllers is not null, and return");
            return;
        }
        // Without loaded data there is no view to anchor the guide on.
        if (mRecyclerView == null || getData().isEmpty()) {
            LogUtils.d(TAG, "guideLive: mRecyclerView is null or mItems is empty, and return");
            return;
        }
        // When only the one-on-one guide is pending and no entry card was inserted, there is
        // nothing for it to highlight.
        if (GuideManager.isLiveRoomGuided(context) && !GuideManager.isOneVsOneGuided(context)) {
            if (!mHasOneVsOneEntry) {
                LogUtils.e(TAG, "guideLive: OneVsOne is not guide, and has not OneVsOne entry, then return");
                return;
            }
        }

        fixedAndGuide(context);
    }

    private void fixedAndGuide(Context context) {
        if (mFixGuideRunnable == null) {
            // This runnable is built once and keeps the context from the first call. Later calls
            // only repost it; each run builds the guide runnable with its own offsets.
            mFixGuideRunnable = () -> {
                // When banners exist, child 0 is the banner header, so data children start at
                // child 1.
                int startIndex = mBanners.isEmpty() ? 0 : 1;
                int childCount = mRecyclerView.getChildCount();
                // At least one data child must be laid out, or there is nothing to anchor on.
                if (startIndex > childCount - 1) {
                    LogUtils.e(TAG, "fixedAngGuide: startIndex(%d) > childCount(%d) - 1, and return", startIndex, childCount);
                    return;
                }

                // Scrolls to the top first, then waits 400ms for the scroll and layout to settle
                // before finding the anchor; the earlier pending guide runnable is removed so only
                // the newest runs.
                scrollToPosition(0);
                mRecyclerView.removeCallbacks(mGuideRunnable);
                mGuideRunnable = () -> {
                    // startIndex and childCount are the values captured when the scroll started,
                    // not recomputed after it.
                    Pair<View, Boolean> anchorViewPair = getGuideAnchorView(context, startIndex, childCount);
                    // Visibility is checked again because the user may have left the tab during
                    // the delays.
                    if (anchorViewPair != null && isVisibleToUser()) {
                        guideLive(anchorViewPair.first, anchorViewPair.second);
                    } else {
                        LogUtils.e(TAG, "fixedAngGuide: anchorViewPair is null, and return");
                    }
                };
                mRecyclerView.postDelayed(mGuideRunnable, 400);
            };
        }
        // Removing before reposting means several quick calls trigger one run, 100ms after the
        // last call.
        mRecyclerView.removeCallbacks(mFixGuideRunnable);
        mRecyclerView.postDelayed(mFixGuideRunnable, 100);
    }

    public void scrollToPosition(int target) {
        if (mRecyclerView == null || mLayoutManager == null) {
            return;
        }
        mTargetScrollPosition = target;

        int first = mLayoutManager.findFirstVisibleItemPosition();
        int last = mLayoutManager.findLastVisibleItemPosition();

        // Three cases: a target at or above the first visible item is smooth-scrolled to; a
        // visible target is scrolled by its top so it reaches the top edge; a target below the
        // visible range is smooth-scrolled to and flagged for the listener's follow-up correction.
        if (target <= first) {
            mRecyclerView.smoothScrollToPosition(target);
        } else if (target <= last) {
            // With first visible 3 and target 5, child 2's top is the distance to scroll.
            int top = mRecyclerView.getChildAt(target - first).getTop();
            mRecyclerView.smoothScrollBy(0, top);
        } else {
            mRecyclerView.smoothScrollToPosition(target);
            mScrolling = true;
        }
    }

    private Pair<View, Boolean> getGuideAnchorView(Context context, int startIndex, int childCount) {
        boolean isOneVsOneEntry = false;
        View anchorView = null;
        if (!GuideManager.isOneVsOneGuided(context)) {
            // Only the first two data items, and no more than are laid out, are searched for the
            // entry card. Data index i maps to child i + startIndex because the list was scrolled
            // to the top. When the one-on-one guide is already done, no anchor is found and the
            // method returns null.
            for (int i=0; i<Math.min(2, childCount); ++i) {
                if (i < getData().size() && getData().get(i).isOvoEntry()) {
                    isOneVsOneEntry = true;
                    anchorView = mRecyclerView.getChildAt(i + startIndex);
                    break;
                }
            }
        }
        if (anchorView == null) {
            return null;
        }
        // Obtain the focus
        anchorView.setFocusable(true);
        anchorView.setFocusableInTouchMode(true);
        anchorView.requestFocus();
        return new Pair<>(anchorView, isOneVsOneEntry);
    }

    private void guideLive(View targetView, boolean isOneVsOneEntry) {
        int targetWidth = targetView.getWidth();
        int targetHeight = targetView.getHeight();

        // The guide content is 34dp wider than the target and 179dp tall, placed with a negative
        // offset of the target height plus 52dp. At density 3, a 500px target gives an offset of
        // -656.
        int contentWidth = targetWidth + WindowUtils.dp2Px(34);
        int contentHeight = WindowUtils.dp2Px(179);
        int bottomMargin = targetHeight + WindowUtils.dp2Px(52);

        int dp10 = WindowUtils.dp2Px(10);
        HighlightOptions options = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.guide_live, Gravity.BOTTOM, -bottomMargin) {
                    @Override
                    protected void onLayoutInflated(View view, Controller controller) {
                        setupGuideLiveView(view, contentWidth, isOneVsOneEntry, targetWidth);
                    }
                })
                .setOnHighlightDrewListener(GuideHelper::drawHighlight)
                .setOnClickListener(v -> clickGuideLive(isOneVsOneEntry, targetView))
                .isFetchLocationEveryTime(true)
                .build();
        GuidePage guidePage = GuidePage.newInstance()
                .addHighLightWithOptions(targetView, HighLight.Shape.ROUND_RECTANGLE, dp10,
                        options)
                .setEverywhereCancelable(false);
        Activity activity = getActivity();
        Controller controller = NewbieGuide.with(this)
                .setLabel(isOneVsOneEntry ? "guide_one_vs_one" : "guide_live_room")
                .alwaysShow(true)
                .anchor(activity.getWindow().getDecorView())
                .addGuidePage(guidePage)
                .show();
        // The controller is stored by kind so the matching reset method can remove it later.
        if (isOneVsOneEntry) {
            mGuideOvoController = controller;
        } else {
            mGuideLiveController = controller;
        }

        statGuideLive(isOneVsOneEntry, "show");
    }

    private void setupGuideLiveView(View view, int contentWidth, boolean isOneVsOneEntry, int targetWidth) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = contentWidth;
        view.setLayoutParams(lp);

        ImageView ivBubble = view.findViewById(R.id.live_guide_iv_bubble);
        ivBubble.setImageResource(isOneVsOneEntry ? R.drawable.ic_guide_one_vs_one : R.drawable.ic_guide_live_room);

        FrameLayout.LayoutParams bubbleLp = (FrameLayout.LayoutParams) ivBubble.getLayoutParams();
        int bubbleWidth = WindowUtils.dp2Px(141);
        // Centers the 141dp bubble over the target; at density 3 the bubble is 423px, so a 480px
        // target gives a left margin of 28.
        bubbleLp.leftMargin = (targetWidth - bubbleWidth) / 2;
        ivBubble.setLayoutParams(bubbleLp);
    }

    private void clickGuideLive(boolean isOneVsOneEntry, View targetView) {
        if (isOneVsOneEntry) {
            // The done flag is saved and the guide removed before the target is clicked, so the
            // tap opens the entry as a normal tap would and the guide is not shown again.
            GuideManager.setOneVsOneGuided(getContext());
            resetOvoGuideController();
        } else {
            GuideManager.setLiveRoomGuided(getContext());
            resetLiveGuideController();
        }
        targetView.performClick();
        statGuideLive(isOneVsOneEntry, "enter");
    }

    private void resetLiveGuideController() {
        if (mGuideLiveController != null) {
            // Exceptions while removing are ignored, and the field is cleared either way so
            // guideLive can show a guide again later.
            try {
                if (mGuideLiveController.isShowing()) {
                    mGuideLiveController.remove();
                }
            } catch (Exception e) {}
            mGuideLiveController = null;
            LogUtils.d(TAG, "resetLiveGuideController() called");
        }
    }

    private void dismissOvoGuide() {
        try {
            // Removes the one-on-one guide only while it is showing; exceptions are ignored.
            if (mGuideOvoController != null && mGuideOvoController.isShowing()) {
                mGuideOvoController.remove();
            }
        } catch (Exception e) {}
    }

    private void resetOvoGuideController() {
        if (mGuideOvoController != null) {
            dismissOvoGuide();
            // Clearing the field lifts the block in guideLive that stops new guides while one is
            // held.
            mGuideOvoController = null;
            LogUtils.d(TAG, "resetOvoGuideController() called");
        }
    }

    private void statGuideLive(boolean isOneVsOneEntry, String action) {
        if (isOneVsOneEntry) {
            GuideHelper.stateOneVsOneGuide(action);
        } else {
            GuideHelper.stateLiveRoomGuide(action);
        }
    }

    private List<OneVsOneRecyclerAdapter.OvoItemEntity> getData() {
        // Same list instance the refresher and adapter use; onRequestSuccess checks new feeds
        // against it for duplicates.
        return mRefreshRecyclerView.getData();
    }

}
