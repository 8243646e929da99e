/*
 * Process-wide cache of noble configuration and the current user's noble status, both fetched over
 * the network. updateNobleInfo loads the config, starts asynchronous medal image loads, and swaps
 * in the parsed config only when the raw response text changes. The getters read that cache and
 * return null until a fetch has stored one. updateNobleStatus replaces the status map and copies
 * an active noble level and its expiry into the stored user.
 */
package qsbk.app.core.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.NoblePrivilege;
import qsbk.app.core.model.NobleStatus;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.NobleResponse;
import qsbk.app.core.provider.ImageProvider;

public class NobleUtil {

    private static NobleUtil mInstance;

    private String mNobleRawCache;
    private NobleResponse mNobleCache;
    /**
     * Filled asynchronously by image callbacks, which may arrive on other threads, hence the
     * concurrent map; keys are NobleData.level values.
     */
    private Map<Long, Drawable> mNobleMedalDrawables = new ConcurrentHashMap<>();

    /**
     * Null until updateNobleStatus gets a parsed response, so every reader must handle null.
     */
    private Map<Long, NobleStatus> mNobleStatus;
    private NobleUtil() {}

    public static synchronized NobleUtil instance() {
        if (mInstance == null) {
            mInstance = new NobleUtil();
        }
        return mInstance;
    }

    public void updateNobleInfo() {
        updateNobleInfo(null);
    }

    public void updateNobleInfo(final Callback callback) {
        NetRequest.getInstance().get(UrlConstants.LIVE_NOBLE_CONFIG, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // If parsing yields null, nothing is cached and the callback is never called.
                NobleResponse res = response.getResponse(new TypeToken<NobleResponse>() {
                    });
                if (res != null) {
                    // Medal loads start for each level without a drawable, before the
                    // unchanged-response check, so missing medals are retried even when the config
                    // text is the same.
                    for (final NobleData item : res.noble_map.values()) {
                        if (mNobleMedalDrawables.get(item.level) == null) {
                            AppUtils.getInstance().getImageProvider().getCacheBitmap(AppUtils.getInstance().getAppContext(), item.medal, new ImageProvider.BitmapCallback() {
                                @Override
                                public void call(Bitmap bitmap) {
                                    mNobleMedalDrawables.put(item.level, new BitmapDrawable(AppUtils.getInstance().getAppContext().getResources(), bitmap));
                                }

                                @Override
                                public void fail() {
                                }
                            });
                        }
                    }
                    // When the raw text matches the last stored response, the method returns
                    // without calling the callback, so callers get onSuccess only for new or
                    // changed config.
                    if (TextUtils.equals(response.response, mNobleRawCache)) {
                        return;
                    }
                    mNobleRawCache = response.response;
                    mNobleCache = res;
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                }
            }

            @Override
            public void onFailed(int code, String reason) {
                if (callback != null) {
                    callback.onFailed(code, reason);
                }
            }
        }, "noble_config", callback == null);
    }

    public Map<Long, NobleData> getNobleMap() {
        if (mNobleCache == null || mNobleCache.noble_map == null)
            return null;
        return mNobleCache.noble_map;
    }

    public NobleData getNobleData(long noble) {
        if (mNobleCache == null || mNobleCache.noble_map == null)
            return null;
        return mNobleCache.noble_map.get(noble);
    }

    public String getNobleName(long noble) {
        NobleData data = getNobleData(noble);
        return data != null ? data.name : null;
    }

    /**
     * Looks up by level key, not by noble map key; returns null until that level's image has
     * loaded.
     */
    public Drawable getNobleMedal(long noble) {
        return mNobleMedalDrawables.get(noble);
    }

    public List<Long> getNobleLight(long nl) {
        if (mNobleCache == null || mNobleCache.noble_light == null)
            return null;
        return mNobleCache.noble_light.get(nl);
    }

    public List<NoblePrivilege> getNoblePrivileges() {
        if (mNobleCache == null || mNobleCache.noble_privilege == null)
            return null;
        return mNobleCache.noble_privilege;
    }

    public void updateNobleStatus() {
        updateNobleStatus(null);
    }

    public void updateNobleStatus(final Callback callback) {
        NetRequest.getInstance().get(UrlConstants.LIVE_NOBLE_STATUS, new Callback() {

            @Override
            public void onSuccess(BaseResponse response) {
                Map<Long, NobleStatus> status = response.getResponse(new TypeToken<Map<Long, NobleStatus>>() {
                });
                // A null parse leaves the previous status map in place, but the callback below
                // still gets onSuccess.
                if (status != null) {
                    mNobleStatus = status;
                    // Each active entry whose key differs from the user's nl overwrites nl and
                    // nvalid and saves the user; with several active entries the last one iterated
                    // is kept.
                    for (Long noble : status.keySet()) {
                        NobleStatus nobleStatus = status.get(noble);
                        if (nobleStatus != null && nobleStatus.active) {
                            User user = AppUtils.getInstance().getUserInfoProvider().getUser();
                            if (user != null && user.nl != noble) {
                                user.nl = noble;
                                user.nvalid = nobleStatus.expired_at;
                                AppUtils.getInstance().getUserInfoProvider().setUser(user);
                            }
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailed(errCode, errMsg);
                }
            }
        });
    }

    public Map<Long, NobleStatus> getNobleStatus() {
        return mNobleStatus;
    }

    public NobleStatus getNobleStatus(long noble) {
        return mNobleStatus != null? mNobleStatus.get(noble) : null;
    }
}
