/*
 * Supplies ads from the SDK's express draw-feed loader to the feed and keeps a queue of rendered
 * ads that are ready to pop. init binds to the activity lifecycle, builds a full-screen ad slot
 * and starts the first fetch. Each loaded ad is rendered, and only after a successful render is it
 * wrapped in a TtAdItemData and queued on the main thread, after which the listener is told that
 * ads are available. popAd moves the head of the queue to a used list and fetches again when the
 * queue runs empty, while a requesting flag keeps fetches from overlapping. Both lists are
 * destroyed when the activity is destroyed.
 */
package qsbk.app.ad.feedsad.ttad;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.LinkedList;
import java.util.List;

import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.ad.feedsad.AdProvider;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.IFeedsAdLoaded;
import qsbk.app.ad.feedsad.StatParams;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;

public class TTAd implements AdProvider, LifecycleObserver {
    public static final String STAT_NAME = "TouTiao";
    /**
     * Used both as the slot's code id in init and as the ad id reported in stats.
     */
    public static final String IMMERSION_AD_ID = "945497743";
    /**
     * Number of ads asked for in each request.
     */
    private static final int AD_COUNT = 1;
    private static final String TAG = TTAd.class.getSimpleName();
    /**
     * Main-looper handler: queueing is posted here, so mAdItems is changed and the listener is
     * called on the main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A value of zero or less turns off all fetching, and getPopCountDividRatio then returns
     * Float.MAX_VALUE.
     */
    private final int ratio;
    private boolean DEBUG = true;
    private Lifecycle mLifecycle;
    AdSlot adSlot;
    TTAdNative mTTAdNative;
    IFeedsAdLoaded listener;
    /**
     * Counts the ads handed out by popAd; getPopCountDividRatio divides it by ratio.
     */
    private int popAdCount;
    private String mScene;
    /**
     * Set to "immersive" only when init receives a VideoImmersionActivity2; otherwise it stays
     * null and goes to stats as null.
     */
    private String mAdBrowseType;
    /**
     * Ready ads in load order; popAd takes them from the head.
     */
    protected List<TtAdItemData> mAdItems = new LinkedList<>();
    /**
     * Ads already handed out, kept so destroyAllAd can destroy them too.
     */
    protected List<TtAdItemData> mUsedAdItems = new LinkedList<>();

    public TTAd(int ratio, String scene) {
        this.ratio = ratio;
        this.mScene = scene;
    }

    @Override
    public int getAdCount() {
        return mAdItems.size();
    }

    @Override
    public int getRatio() {
        return ratio;
    }

    @Override
    public void init(AppCompatActivity activity, IFeedsAdLoaded listener) {

        mLifecycle = activity.getLifecycle();
        try {
            // Registering lets destroyAllAd run on ON_DESTROY; if it throws, the trace is printed
            // and the provider keeps working without that cleanup.
            mLifecycle.addObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.listener = listener;
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // Image and express view sizes are both the full screen size, the same area the immersive
        // cell fills.
        adSlot = new AdSlot.Builder()
                .setCodeId(IMMERSION_AD_ID)
                .setAdCount(AD_COUNT)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(WindowUtils.getScreenWidth(), WindowUtils.getScreenHeight())
                .setExpressViewAcceptedSize(WindowUtils.getScreenWidth(), WindowUtils.getScreenHeight())
                .setNativeAdType(2)
                .build();
        if (activity instanceof VideoImmersionActivity2) {
            mAdBrowseType = "immersive";
        }
        // Fetching needs mTTAdNative and adSlot, so init must run before any tryFetchAd, fetchAd
        // or popAd.
        tryFetchAd();
    }

    @Override
    public void exit() {

    }

    @Override
    public TtAdItemData popAd() {
        TtAdItemData popAd = null;
        // With a queue of [a, b], a moves to mUsedAdItems and the count becomes 1; b remains, so
        // nothing is fetched. Popping b empties the queue and calls tryFetchAd. On an empty queue,
        // null is returned and a fetch is tried.
        if (mAdItems != null && (mAdItems.size() > 0)) {
            popAd = mAdItems.remove(0);
            mUsedAdItems.add(popAd);
            increasePopAdCount();
        }

        if (mAdItems == null || mAdItems.size() < 1) {
            tryFetchAd();
        }

        LogUtils.d(TAG, "mAdItems.size : " + mAdItems.size() + " mUsedAdItems.size " + mUsedAdItems.size());
        return popAd;
    }


    public void increasePopAdCount() {
        popAdCount++;
    }

    private boolean mIsAdRequesting;

    @Override
    public void tryFetchAd() {
        // Prevents overlapping requests. The flag is cleared on load error, on an exception, or
        // after an ad renders or fails to render, or when the load returns no ad.
        if (mIsAdRequesting) return;
        // ratio > 0 gates every fetch, including the first one from init.
        if (ratio > 0) {
            LogUtils.d(TAG, "tryFetchAd : ");
            fetchAd();
        }
    }


    @Override
    public void fetchAd() {
        try {
            // Set before the load starts so that another tryFetchAd returns early while this
            // request is open.
            mIsAdRequesting = true;
            mTTAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {

                @Override
                public void onError(int code, String message) {

                    LogUtils.d(TAG, "load error : " + code + ", " + message);
                    mIsAdRequesting = false;

                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    LogUtils.d(TAG, "onNativeAdLoad : " + list.size());
                    // With one or more ads, the flag stays set until a render callback for an ad
                    // clears it.
                    if (list.isEmpty()) mIsAdRequesting = false;

                    for (TTNativeExpressAd ad : list) {
                        ad.setCanInterruptVideoPlay(true);
                        // Listener used while rendering; the cell sets its own interaction
                        // listener later, when it binds the ad.
                        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

                            @Override
                            public void onAdClicked(View view, int type) {

                            }

                            @Override
                            public void onAdShow(View view, int type) {

                            }

                            @Override
                            public void onRenderSuccess(View view, float width, float height) {
                                if (DEBUG) {
                                    Log.i(TAG, "onRenderSuccess 渲染成功 ");
                                }
                                // Only rendered ads reach the queue; an ad whose render fails is
                                // dropped.
                                onAdRequestSuccess(ad, listener);

                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                mIsAdRequesting = false;
                            }
                        });
                        ad.render();
                    }
                }
            });
            // The request stat is sent after the load call returns without throwing, whatever the
            // load later reports.
            FeedsAdStat2.onRequest(getStatParams());
            if (DEBUG) {
                Log.i(TAG, "onAdFetch ");
            }
        } catch (Exception e) {
            // Any exception from starting the load clears the requesting flag, so a later
            // tryFetchAd can try again.
            onAdrequestFail(e);
        }
    }


    @Override
    public float getPopCountDividRatio() {
        float popCountDividRatio;
        if (ratio > 0) {
            // With ratio 3 after 2 pops this gives 2/3, about 0.67; the float cast avoids integer
            // division, which would give 0.
            popCountDividRatio = (float) popAdCount / ratio;
        } else {
            popCountDividRatio = Float.MAX_VALUE;
        }
        return popCountDividRatio;
    }


    @Override
    public StatParams getStatParams() {
        // Stats for this provider: a fixed name and ad id, the scene from the constructor and the
        // browse type set in init.
        return FeedsAdStat2.buidParams()
                .name(STAT_NAME)
                .adId(IMMERSION_AD_ID)
                .sceneType(mScene)
                .configSource("own")
                .browseType(mAdBrowseType);
    }

    public void onAdRequestSuccess(TTNativeExpressAd ad, IFeedsAdLoaded listener) {
        if (DEBUG) {
            Log.i(TAG, "onAdRequestSuccess ");
        }
        // Queueing and the listener call run later on the main thread, while the requesting flag
        // below is cleared at once, before that posted work runs.
        handler.post(() -> {
            FeedsAdStat2.onLoad(getStatParams());

            mAdItems.add(new TtAdItemData(ad, getStatParams()));
            if (mAdItems != null && mAdItems.size() > 0) {
                if (listener != null) {
                    listener.onFeedsAdLoaded();
                }
            }
        });
        mIsAdRequesting = false;
    }

    public void onAdrequestFail(Exception e) {
        mIsAdRequesting = false;
    }

    /**
     * Runs when the observed lifecycle reaches ON_DESTROY. It destroys both queued and handed-out
     * SDK ads and then drops pending posts, so no ad is queued after destruction.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroyAllAd() {
        if (mAdItems != null && mAdItems.size() > 0) {
            for (int i = 0; i < mAdItems.size(); i++) {
                final TtAdItemData item = this.mAdItems.get(i);
                if (item != null) {
                    item.mInternalAd.destroy();
                }
                if (DEBUG) {
                    Log.i(TAG, "unused item ondestory ");
                }
            }
            mAdItems.clear();
        }

        if (mUsedAdItems != null && mUsedAdItems.size() > 0) {
            for (int i = 0; i < mUsedAdItems.size(); i++) {
                final TtAdItemData item = this.mUsedAdItems.get(i);
                if (item != null) {
                    item.mInternalAd.destroy();
                }
                if (DEBUG) {
                    Log.i(TAG, "item ondestory ");
                }
            }
            mUsedAdItems.clear();
        }

        handler.removeCallbacksAndMessages(null);
    }
}
