package qsbk.app.ad.feedsad;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A source of feed ads: fetched ahead, queued, and popped one at a time by the feed.
 */
public interface AdProvider {
    int getAdCount();

    int getRatio();

    void init(AppCompatActivity activity, IFeedsAdLoaded listener);

    void exit();

    BaseAdItemData popAd();

    void tryFetchAd();

    void fetchAd();

    float getPopCountDividRatio();

    StatParams getStatParams();
}
