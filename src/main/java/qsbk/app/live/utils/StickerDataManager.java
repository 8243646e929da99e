/*
 * Caches two lists, sticker items and punish items, in a lazily created singleton. Both are filled
 * from a single GET response, taken from its "data" and "punish" fields. getStickerItems and
 * getPunishItems answer from the cache at once when it is filled; otherwise they start a request
 * whose success handler stores both lists and calls back only for the category asked for. preload
 * fills the cache with no callback, and clear drops both lists so the next get loads again.
 */
package qsbk.app.live.utils;

import android.text.TextUtils;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.live.model.LiveBundleData;

/**
 * 物品栏数据管理
 */
public class StickerDataManager {
    private List<LiveBundleData> mStickerItems;
    private List<LiveBundleData> mPunishItems;

    public interface StickerCallback{
        void onGetItems(List<LiveBundleData> items);
    }

    private StickerDataManager() {
    }

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private volatile static StickerDataManager INSTANCE;

    public static StickerDataManager getInstance() {
        if (INSTANCE == null) {
            synchronized (StickerDataManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new StickerDataManager();
                }
            }
        }

        return INSTANCE;
    }

    public void preload() {
        // A null category and null callback mean the response only fills the cache.
        loadData(null, null);
    }

    public void getStickerItems(StickerCallback callback) {
        // Any non-null list, even an empty one, counts as cached and stops a new request.
        if (mStickerItems != null) {
            if (callback != null) callback.onGetItems(mStickerItems);
            return;
        }
        loadData("stickers", callback);
    }

    public void getPunishItems(StickerCallback callback) {
        if (mPunishItems != null) {
            if (callback != null) callback.onGetItems(mPunishItems);
            return;
        }
        loadData("punish", callback);
    }

    /**
     * Every call sends its own request. Two gets made before a response arrives send two requests,
     * and each response overwrites both fields.
     */
    private void loadData(final String category, final StickerCallback callback) {
        // isSilent is set exactly when there is no callback, which is the preload case.
        NetworkRequestBuilder
                .url(UrlConstants.LIVE_BEAUTY_BUNDLE)
                .method(Request.Method.GET)
                .tag("live_stickers")
                .isSilent(callback == null)
                .onSuccess(new NetworkRequestBuilder.OnSuccessCallback() {
                    @Override
                    public void call(BaseResponse jo) {
                        // Both lists are stored whatever the category, so a stickers request also
                        // fills the punish cache.
                        mStickerItems = jo.getListResponse("data", new TypeToken<List<LiveBundleData>>() {
                        });
                        // TextUtils.equals handles null, so preload's null category matches
                        // neither branch and no callback runs.
                        if (callback != null && TextUtils.equals(category, "stickers")) {
                            callback.onGetItems(mStickerItems);
                        }

                        mPunishItems = jo.getListResponse("punish", new TypeToken<List<LiveBundleData>>() {
                        });
                        if (callback != null && TextUtils.equals(category, "punish")) {
                            callback.onGetItems(mPunishItems);
                        }
                    }
                }).request();
    }

    public void clear() {
        if (mStickerItems != null) {
            // Empties the list in place before dropping it. Callbacks received this same list
            // object, so lists they still hold become empty too.
            mStickerItems.clear();
            mStickerItems = null;
        }
        if (mPunishItems != null) {
            mPunishItems.clear();
            mPunishItems = null;
        }
    }
}
