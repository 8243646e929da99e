/*
 * A pull-to-refresh container that holds a RecyclerView and an empty/error placeholder, and pages
 * data from a GET endpoint into one shared list. buildRefreshLogic must be called first: it takes
 * the adapter from the listener and wires the pull gestures, the scroll-driven load-more and the
 * child-scroll checks. Top pulls and forceRefresh reset the page to the first and call load.
 * Bottom pulls and forward scrolling go through loadMore, which loads only near the end of the
 * list. mLoading blocks overlapping loads from every entry point and is cleared in the request's
 * finishing callback.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.R;
import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;

public class RefreshRecyclerView<T> extends SwipeRefreshLayoutBoth {
	private static final String TAG = "RefreshRecyclerView";
	/**
	 * After a successful load, if fewer than this many items are held and more are available, the
	 * next page is fetched at once, so a short first page still fills the screen.
	 */
	private static final int LOAD_MORE_SLOP = 6;
	private static final int DEFAULT_COLUMN_NUM = 1;
	private static final int PAGE_FIRST = 1;
	private static final int DEFAULT_ORIENTATION = LinearLayoutManager.VERTICAL;
	private boolean mEnablePullDownToRefresh = true; // 为false时禁止从底部拉出
	private boolean mEnablePullUpToRefresh = true; // 为false时禁止从顶部拉出

	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter<?> mAdapter;
	private GridLayoutManager mGridLayoutManager;
	private RefreshLogicListener<T> mListener;

	public EmptyPlaceholderViewNew mEmptyView;

	private boolean mLoading = false;
	private boolean mHasMore = true;
	private int mOrientation = DEFAULT_ORIENTATION;
	private int mColumnNum = DEFAULT_COLUMN_NUM;
	private int mItemSpace;

	/**
	 * The one list handed to the listener's adapter; it is changed in place and the adapter
	 * notified, so the reference must stay the same.
	 */
	private final List<T> mData = new ArrayList<>();

	/**
	 * Sent as the "page" parameter; after each success it becomes the server's page plus one, so
	 * it names the next page to fetch.
	 */
	private int mPage = PAGE_FIRST;

	private String mRefreshTag;
	private boolean mForbiddenLoadMore = false;
	private JsonObjectRequest mRequest;

	public RefreshRecyclerView(Context context) {
		this(context, null);
	}

	public RefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * The attributes read here only take effect when buildRefreshLogic builds the layout manager
	 * and the item spacing.
	 */
	private void init(Context context, AttributeSet attrs) {
		mRecyclerView = new RecyclerView(context);
		addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

		mEmptyView = new EmptyPlaceholderViewNew(getContext());
		addView(mEmptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RefreshRecyclerView);
			try {
				mColumnNum = ta.getInteger(R.styleable.RefreshRecyclerView_columnNum, DEFAULT_COLUMN_NUM);
				mItemSpace = ta.getInteger(R.styleable.RefreshRecyclerView_itemSpace, 0);
				mOrientation = ta.getInteger(R.styleable.RefreshRecyclerView_orient, DEFAULT_ORIENTATION);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ta.recycle();
			}
		}
	}

	/**
	 * Must run before any load, since load returns early while mListener is null; the adapter is
	 * built over mData, so the listener sees every later change.
	 */
	public void buildRefreshLogic(@NonNull RefreshLogicListener<T> listener) {
		this.mListener = listener;
		this.mAdapter = listener.getAdapter(mData);

		setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
			@Override
			public void onRefresh(SwipeRefreshLayoutDirection direction) {
				if (direction == SwipeRefreshLayoutDirection.TOP) {
					setRefreshRequestParams();
					// Only refreshes may be silent; load-more always passes false.
					load(mListener == null ? false : mListener.isSilent());
                    if (mListener != null) {
                        StatServiceHelper.get().onRefreshEvent(mListener.getTag());
                    }
				} else if (direction == SwipeRefreshLayoutDirection.BOTTOM) {
					if (!mLoading) {
						loadMore();
					}
				}
			}
		});

		mGridLayoutManager = new SafeGridLayoutManager(getContext(), mColumnNum, mOrientation, false);

		mRecyclerView.setLayoutManager(mGridLayoutManager);
		mRecyclerView.setAdapter(mAdapter);
		if (mItemSpace > 0) {
			mRecyclerView.addItemDecoration(new SpaceItemDecoration(WindowUtils.dp2Px(mItemSpace)));
		}
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setHasFixedSize(true);

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// dy > 0 means scrolling toward the end, so loads start only going forward and
				// while more data is expected; loadMore then checks the distance to the end.
				if (!mLoading && mHasMore && dy > 0) {
					loadMore();
				}
			}
		});

		setOnChildScrollCallback(new OnChildScrollCallback() {
			@Override
			public boolean canChildScrollUp(SwipeRefreshLayoutBoth layout, View mTarget) {
				// Returning true means the child can still scroll, which blocks the pull, so a
				// false flag blocks the top pull at any scroll position.
				return !mEnablePullUpToRefresh || layout.canScrollVertically(mTarget, -1);
			}

			@Override
			public boolean canChildScrollDown(SwipeRefreshLayoutBoth layout, View mTarget) {
				return !mEnablePullDownToRefresh || layout.canScrollVertically(mTarget, 1);
			}
		});
		mEmptyView.hide();
	}

	public void setForbiddenLoadMore(boolean forbiddenLoadMore) {
		mForbiddenLoadMore = forbiddenLoadMore;
	}

	protected void loadMore() {
		if (mForbiddenLoadMore) {
			return;
		}
		int childCount = mGridLayoutManager.getChildCount();
		int itemCount = mGridLayoutManager.getItemCount();
		int visibleIndex = mGridLayoutManager.findFirstVisibleItemPosition();

		// Loads when the last attached child is within one row of the end. Example: 30 items, 2
		// columns, 8 children, first visible 20: 28 >= 28, so a page is requested. Otherwise only
		// the refresh indicator is stopped, ending a bottom pull made far from the end.
		if ((childCount + visibleIndex) >= (itemCount - mColumnNum)) {
			setLoadMoreRequestParams();
			load(false);
            if (mListener != null) {
                StatServiceHelper.get().onLoadMoreEvent(mListener.getTag());
            }
		} else {
			setRefreshing(false);
		}
	}

	/**
	 * While still on page 1 this moves to page 2; otherwise mPage already holds the next page set
	 * by onRequestSuccess.
	 */
	protected void setLoadMoreRequestParams() {
		if (isFirstPage()) {
			mPage += 1;
		}
	}

	protected void setRefreshRequestParams() {
		mPage = PAGE_FIRST;
	}

	/**
	 * Shows the list again and posts the refresh so it runs on the UI thread after pending work;
	 * it is skipped while a load is running.
	 */
	public void forceRefresh() {
		mEmptyView.hide();
		setVisibility(VISIBLE);
		setEnabled(true);
		post(new Runnable() {
			@Override
			public void run() {
				if (!mLoading) {
					setRefreshing(true);
					setRefreshRequestParams();
					load(mListener == null ? false : mListener.isSilent());
                    if (mListener != null) {
                        StatServiceHelper.get().onRefreshEvent(mListener.getTag());
                    }
				}
			}
		});
	}

	public void setRefreshTag(String tag) {
		mRefreshTag = tag;
	}

	private String getRequestTag() {
		// Example: with no refresh tag and page 3 the tag is "RefreshRecyclerView-3".
		return (TextUtils.isEmpty(mRefreshTag) ? TAG : mRefreshTag) + "-" + mPage;
	}

	private void load(final boolean isSilent) {
		if (mListener == null) {
			LogUtils.e(TAG, "load: mListener is null, return");
			return;
		}
		mLoading = true;
		// A page still loading is dropped, so its answer cannot land after this one.
		if (mRequest != null) {
			mRequest.cancel();
		}

		mRequest = NetworkRequestBuilder.url(mListener.getRequestUrl())
				.isSilent(isSilent)
				.method(Request.Method.GET)
				.tag(getRequestTag())
				.params(new NetworkRequestBuilder.MapProvider() {
					@Override
					public Map<String, String> get() {
						// The listener's map gets the page added in place, replacing any "page"
						// key it already had.
						Map<String, String> params = mListener.getRequestParams();
						if (params == null) {
							params = new HashMap<>();
						}
						params.put("page", "" + mPage);
						return params;
					}
				})
				.onSuccess(new NetworkRequestBuilder.OnSuccessCallback() {
					@Override
					public void call(BaseResponse response) {
						// The placeholder content is set before deciding below whether to show it.
						mListener.setEmptyContent(mEmptyView);
						mRecyclerView.setVisibility(VISIBLE);
						onRequestSuccess(response);

						if (mData == null || mData.isEmpty()) {
							mEmptyView.show();
						} else {
							mEmptyView.hide();
							// Chains loads until the minimum item count is reached or the server
							// returns no items.
							if (mData.size() < LOAD_MORE_SLOP && mHasMore) {
								loadMore();
							}
						}
					}
				})
				.onFailed(new NetworkRequestBuilder.OnFailed() {
					@Override
					public void call(int code, String message) {
						// With no data, the placeholder shows the error and a retry that calls
						// forceRefresh, and the list is hidden; if the context is not an Activity
						// the placeholder is hidden instead. With data held, the list stays
						// visible.
						if (mData.isEmpty()) {
							if (getContext() instanceof Activity) {
								mEmptyView.showError((Activity) getContext(), code, message, new EmptyPlaceholderViewNew.OnEmptyClickListener() {
									@Override
									public void onEmptyClick(View view) {
										forceRefresh();
									}

									@Override
									public void onSolutionClick(View v) {
										mListener.onSolutionClick();
									}
								});
							} else {
								mEmptyView.hide();
							}
                            mRecyclerView.setVisibility(GONE);
						} else {
							mEmptyView.hide();
							mRecyclerView.setVisibility(VISIBLE);
						}

						// Stops scroll-driven loads until a later success sets mHasMore again.
						mHasMore = false;
                        mListener.onFailed(code, message);
					}
				})
				.onFinished(new NetworkRequestBuilder.OnFinished() {
					@Override
					public void call() {
						// mLoading is cleared here, so no refresh, pull or scroll load is accepted
						// until this callback has run.
						setRefreshing(false);
						mLoading = false;
                        mListener.onFinished();
					}
				})
				.request();
	}

	/**
	 * A first-page response clears the list so a refresh replaces the data instead of appending to
	 * it. A null or empty list marks the end of data and shows a toast only during a bottom pull.
	 * The next page comes from the response's "page" field plus one: if the server says 3, mPage
	 * becomes 4; without the field, mPage itself goes up by one.
	 */
	protected void onRequestSuccess(BaseResponse response) {
		if (isFirstPage()) {
			mData.clear();
		}

		List<T> list = mListener.onSuccess(response);
		mHasMore = list != null && list.size() > 0;
		if (mHasMore) {
			mData.addAll(list);
		} else {
			if (isRefreshing() && getDirection() == SwipeRefreshLayoutDirection.BOTTOM) {
				ToastUtil.Short(R.string.no_more_content);
			}
		}
		mAdapter.notifyDataSetChanged();
		mPage = response.parent.optInt("page", mPage) + 1;
	}

	@Deprecated
	public List<T> getItems() {
		return getData();
	}

	public List<T> getData() {
		return mData;
	}

	public int getPage() {
		return mPage;
	}

	public boolean isFirstPage() {
		return mPage == PAGE_FIRST;
	}

	public GridLayoutManager getGridLayoutManager() {
		return mGridLayoutManager;
	}

	public RecyclerView getRecyclerView() {
		return mRecyclerView;
	}

	public RecyclerView.Adapter<?> getAdapter() {
		return mAdapter;
	}

	public EmptyPlaceholderViewNew getEmptyView() {
		return mEmptyView;
	}

	public int getColumnNum() {
		return mColumnNum;
	}

	/**
	 * 用于canChildScrollUp(layout, mTarget)，为false时禁止从顶部拉出
	 *
	 * @param enable 是否启用
	 */
	public void setPullUpToRefresh(boolean enable) {
		mEnablePullUpToRefresh = enable;
	}

	/**
	 * 用于canChildScrollDown(layout, mTarget)，为false时禁止从底部拉出
	 *
	 * @param enable 是否启用
	 */
	public void setPullDownToRefresh(boolean enable) {
		mEnablePullDownToRefresh = enable;
	}

	/**
	 * Supplies the URL, the parsing of each response into items, the adapter over the shared list
	 * and the placeholder's solution action. By default a load is not silent, sends only the page
	 * parameter and has a null tag for the stat events.
	 */
	public static abstract class RefreshLogicListener<T> {
		public abstract String getRequestUrl();

		public abstract List<T> onSuccess(BaseResponse response);

		public abstract RecyclerView.Adapter<?> getAdapter(List<T> data);

		public abstract void onSolutionClick();

        public boolean isSilent() {
            return false;
        }

        public void onFinished() {
        }

        public void onFailed(int code, String message) {
        }

        public Map<String, String> getRequestParams() {
            return null;
        }

        public String getTag() {
            return null;
        }

        /**
         * Default placeholder: an empty-content image and text with a click-to-refresh label,
         * applied before every success check.
         */
        public void setEmptyContent(EmptyPlaceholderViewNew emptyView) {
            emptyView.setEmptyContent(false, R.drawable.empty_about_content, AppUtils.getString(R.string.empty), 0, R.string.click_to_refresh, null);
        }
	}
}
