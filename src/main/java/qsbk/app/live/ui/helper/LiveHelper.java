/*
 * Holds the one live room activity that is open, as static state, and keeps a shared list of
 * online anchors for swiping to the previous or next room. setLivingActivity registers a room and
 * starts a load. loadSwitchLivesIfNeed decides whether to fetch another page and re-posts a
 * 60-second refresh on the app handler. That refresh keeps reloading while a room is set. Each
 * response is merged into mSwitchLives around the cursor mSwitchIndex, which getLive reads and can
 * move. The class also remembers which red envelope ids were already grabbed.
 */
package qsbk.app.live.ui.helper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * 直播帮助类，用于直播切换、设置等帮助代码
 */
public class LiveHelper {

    private static final String TAG = "LiveHelper";
    /* 直播Activity，表示当前处在直播间页面，如果为空，表示不在直播间 */
    private static LiveBaseActivity mLivingActivity;
    /**
     * Ordered anchors for swiping; mSwitchIndex marks the current room in it, and a neighbour is
     * found at index ±1.
     */
    private static LinkedList<CommonVideo> mSwitchLives;
    /**
     * Page sent to the anchor list request; it starts at 1, rises after every successful response,
     * even an empty one, and is reset only by clearSwitchLives.
     */
    private static int mSwitchPage = 1;
    private static int mSwitchIndex;
    /**
     * Stays 0 until the first response, so the first age check always exceeds CHECK_INTERVAL.
     */
    private static long mLastLoadTime;
    private static final long CHECK_INTERVAL = 60000;

    private static Runnable mRefreshLiveRunnable = new Runnable() {
        @Override
        public void run() {
            // Loads only while a room is set; loadSwitchLivesIfNeed re-posts this runnable, so the
            // cycle runs until clearSwitchLives removes it.
            boolean hasLivingActivity = hasLivingActivity();
            LogUtils.d(TAG, "refresh switch live data " + hasLivingActivity);
            if (hasLivingActivity) {
                loadSwitchLivesIfNeed();
            }
        }
    };

    /**
     * 设置直播Activity，如果设置的这个和已经保存的不是同一个，就停止已保存的直播
     * @param live 新开启的直播
     */
    public static void setLivingActivity(LiveBaseActivity live) {
        // A different activity stops the old one first; a null argument never triggers a stop.
        if (mLivingActivity != null && live != null && mLivingActivity != live) {
            stopLivingActivity();
        }
        // If the stored activity is still resumed, the new one is not stored at all. Passing null
        // while the stored one is not resumed unregisters it and fully resets the list.
        if (mLivingActivity == null) {
            mLivingActivity = live;
            loadSwitchLivesIfNeed();
        } else if (!mLivingActivity.isOnResume) {
            // Activity未进入onResume，表示当前这个Activity不可见，直接替换，并且清除切换直播列表
            mLivingActivity = live;
            // With a non-null live this only cancels the pending refresh, because clearSwitchLives
            // empties the list only when no room is set.
            clearSwitchLives();
        }
    }

    public static boolean hasLivingActivity() {
        return mLivingActivity != null;
    }

    public static void stopLivingActivity() {
        if (mLivingActivity != null) {
            mLivingActivity.setStopLive();
        }
    }

    public static LiveBaseActivity getLivingActivity() {
        return mLivingActivity;
    }

    public static long getLivingRoomId() {
        return mLivingActivity!=null ? mLivingActivity.getRoomId() : 0;
    }

    public static User getLivingAnchor() {
        return mLivingActivity != null ? mLivingActivity.getLiveUser() : null;
    }

    public static String getLivingAnchorName() {
        User user = getLivingAnchor();
        return user!=null ? user.getName() : "";
    }

    public static long getLivingAnchorId() {
        User user = getLivingAnchor();
        return user!=null ? user.getOriginId() : 0;
    }

    private static List<Long> mRobedRedEnvelopes;
    /**
     * 设置红包已经抢过
     */
    public static void setRobedRedEnvelopes(long redId) {
        // Created lazily; the contains check keeps each id once, and nothing in this class removes
        // ids.
        if (mRobedRedEnvelopes == null) {
            mRobedRedEnvelopes = new ArrayList<Long>();
        }
        if (!mRobedRedEnvelopes.contains(redId)) {
            mRobedRedEnvelopes.add(redId);
        }
    }

    /**
     * 红包是否已经抢过了
     */
    public static boolean isRobedRedEnvelopes(long redId) {
        if (mRobedRedEnvelopes != null && mRobedRedEnvelopes.contains(redId)) {
            return true;
        }
        return false;
    }

    public static void loadSwitchLivesIfNeed() {
        int count = mSwitchLives != null ? mSwitchLives.size() : 0;
        long offset = System.currentTimeMillis() - mLastLoadTime;
        LogUtils.d(TAG, "refresh switch live data index " + mSwitchIndex + " size " + count + " offset " + offset);
        // A fetch is skipped only when the list has at least two entries, the cursor is past 1, at
        // least two entries lie after it and under 60 s have passed. Example: size 20, index 5, 10
        // s old, so no fetch; at index 18, 18+2 >= 20, so it fetches.
        if (count > 1 && mSwitchIndex > 1) {
            if (mSwitchIndex+2 >= mSwitchLives.size() || offset >= CHECK_INTERVAL) {
                loadSwitchLives();
            }
        } else {
            loadSwitchLives();
        }

        // Runs whether or not a fetch happened, so the next check is always one interval away.
        checkAutoRefresh();
    }

    private static void checkAutoRefresh() {
        // Removing first keeps at most one refresh pending.
        AppUtils.getInstance().getHandler().removeCallbacks(mRefreshLiveRunnable);
        AppUtils.getInstance().getHandler().postDelayed(mRefreshLiveRunnable, CHECK_INTERVAL);
    }

    public static void loadSwitchLives() {
        if (mSwitchLives == null) {
            mSwitchLives = new LinkedList<>();
        }
        // The loading indicator is requested only when there is nothing yet to swipe to.
        boolean showLoading = mSwitchLives.isEmpty();
        NetRequest.getInstance().get(UrlConstants.ONLINE_ANCHOR_LIST, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                List<CommonVideo> lives = response.getListResponse("feeds", new TypeToken<List<CommonVideo>>() { });
                if (lives != null && lives.size() > 0) {
                    if (!mSwitchLives.isEmpty()) {
                        // A list older than 60 s is discarded and the cursor reset, so the merge
                        // below starts from empty.
                        if (System.currentTimeMillis() - mLastLoadTime >= CHECK_INTERVAL) {
                            // 数据加载时间距离当前时间超过1分钟，清除数据
                            LogUtils.d(TAG, "load switch live data over 1 minute, then clear data and reload");
                            mSwitchLives.clear();
                            mSwitchIndex = 0;
                        }
                    }
                    int count = mSwitchLives.size();
                    // Once the cursor reaches the middle, new anchors are appended. Otherwise they
                    // are prepended, and each prepend shifts the cursor up so it keeps pointing at
                    // the same room. Example: count 10, index 3, so 3 >= 5 is false and items go
                    // to the front.
                    boolean next = mSwitchIndex >= count/2;
                    for (CommonVideo live : lives) {
                        boolean found = false;
                        // Duplicates are matched on author origin id plus origin. On an empty list
                        // only the current room's anchor is skipped, since it is inserted
                        // separately below.
                        if (count != 0) {
                            for (CommonVideo switchLive : mSwitchLives) {
                                if (switchLive.author.getOriginId() == live.author.getOriginId()
                                        && switchLive.author.getOrigin() == live.author.getOrigin()) {
                                    found = true;
                                    break;
                                }
                            }
                        } else if (mLivingActivity != null
                                && mLivingActivity.mLive != null
                                && mLivingActivity.mLive.author != null
                                && mLivingActivity.mLive.author.getOriginId() == live.author.getOriginId()
                                && mLivingActivity.mLive.author.getOrigin() == live.author.getOrigin()) {
                            found = true;
                        }
                        if (!found) {
                            if (next) {
                                mSwitchLives.addLast(live);
                            } else {
                                mSwitchLives.addFirst(live);
                                mSwitchIndex++;
                            }
                        }
                    }

                    // On a fresh list the current room goes in the middle, so it has neighbours on
                    // both sides. Example: 19 new anchors give index 9, and the room is inserted
                    // there for size 20.
                    if (count == 0 && mSwitchIndex == 0 && mLivingActivity != null && mLivingActivity.mLive != null) {
                        mSwitchIndex = mSwitchLives.size()/2;
                        mSwitchLives.add(mSwitchIndex, mLivingActivity.mLive);
                    }
                }
                mSwitchPage++;
                mLastLoadTime = System.currentTimeMillis();

                checkAutoRefresh();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("page", String.valueOf(mSwitchPage));
                // Twenty anchors are requested per page.
                params.put("count", String.valueOf(20));
                return params;
            }
        }, "next_lives", showLoading);
    }

    public static CommonVideo getPrevLive(boolean move) {
        return getLive(-1, move);
    }

    public static CommonVideo getNextLive(boolean move) {
        return getLive(1, move);
    }

    public static CommonVideo getLive(int direction, boolean move) {
        // May start a fetch, but the lookup below uses the list as it stands now.
        loadSwitchLivesIfNeed();
        if (mSwitchLives != null) {
            // Returns null when the list was never created or the neighbour is out of range, for
            // example index 0 with direction -1. The cursor moves only when move is true and a
            // neighbour exists.
            if (mSwitchIndex + direction >= 0
                    && mSwitchIndex + direction < mSwitchLives.size()) {
                CommonVideo live = mSwitchLives.get(mSwitchIndex + direction);
                if (move) mSwitchIndex += direction;
                return live;
            }
        }
        return null;
    }

    public static void clearSwitchLives() {
        // While a room is still set, the list, cursor and page are kept, and only the refresh is
        // cancelled.
        if (mLivingActivity == null) {
            if (mSwitchLives != null) {
                mSwitchLives.clear();
            }
            mSwitchIndex = 0;
            mSwitchPage = 1;
        }
        AppUtils.getInstance().getHandler().removeCallbacks(mRefreshLiveRunnable);
    }
}
