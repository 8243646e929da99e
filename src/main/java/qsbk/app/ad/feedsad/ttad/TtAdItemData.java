/*
 * Wraps one rendered SDK express ad for the feed, together with its stats params, and reports each
 * click and each impression at most once per item. The text and image getters return empty
 * strings, and get exposes the wrapped SDK ad.
 */
package qsbk.app.ad.feedsad.ttad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import qsbk.app.ad.feedsad.BaseAdItemData;
import qsbk.app.ad.feedsad.FeedsAdStat2;
import qsbk.app.ad.feedsad.StatParams;

public class TtAdItemData extends BaseAdItemData {
    public TTNativeExpressAd mInternalAd;
    StatParams statParams;
    private boolean isClickReported;

    public TtAdItemData(TTNativeExpressAd ad, StatParams statParams) {
        this.mInternalAd = ad;
        this.statParams = statParams;
        // Tags this item's params as video, so every later stat for the item carries that type.
        this.statParams.type("video");
    }

    @Override
    public boolean isDownload() {
        // 4: download-type interaction
        return mInternalAd.getInteractionType() == 4;
    }


    @Override
    public String getIcon() {
        return "";
    }


    @Override
    public String getImage() {
        return "";
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getDesc() {
        return "";
    }

    @Override
    public String getFrom() {
        return "";
    }

    @Override
    public String getBtnDesc() {
        return "";
    }

    @Override
    public StatParams getStatParams() {
        return statParams;
    }

    @Override
    public void onClick(View view, int position) {
        if (!isClickReported) {
            // The position is applied to the stored params before reporting; later taps are
            // ignored, even after the item is bound at another position.
            FeedsAdStat2.onClick(getStatParams().pos(position));
            isClickReported = true;
        }
    }

    private boolean isShowReported;

    @Override
    public void onShow(View view, int position) {
        // Same once-only rule as onClick but with its own flag, so a show and a click are each
        // counted once.
        if (!isShowReported) {
            FeedsAdStat2.onShow(getStatParams().pos(position));
            isShowReported = true;
        }
    }

    public TTNativeExpressAd get() {
        return mInternalAd;
    }
}
