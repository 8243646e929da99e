package qsbk.app.ad.feedsad;

/**
 * Told when a provider has queued a new ad.
 */
public interface IFeedsAdLoaded {
    void onFeedsAdLoaded();
}
