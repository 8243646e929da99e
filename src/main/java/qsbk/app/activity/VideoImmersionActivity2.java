package qsbk.app.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import qsbk.app.ad.feedsad.IFeedsAdLoaded;
import qsbk.app.ad.feedsad.ttad.AdTtImmersionCell;
import qsbk.app.ad.feedsad.ttad.TTAd;
import qsbk.app.ad.feedsad.ttad.TtAdItemData;
import qsbk.app.common.widget.video.immersion2.OnImmersionHostListener;

/**
 * The immersive video feed's screen: ad providers know by it that their ads are browsed immersively.
 * It shows the TT draw ads one at a time, each in one full-screen cell, and moves on to the next
 * when the cell asks (its video ended); an ad that is not loaded yet is shown when it comes.
 */
public class VideoImmersionActivity2 extends AppCompatActivity implements OnImmersionHostListener, IFeedsAdLoaded {
    private final TTAd mAd = new TTAd(1, "video");
    private final AdTtImmersionCell mCell = new AdTtImmersionCell(this);
    private int mPosition;
    private boolean mWaiting = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout feed = new FrameLayout(this);
        feed.addView(mCell.performCreate(feed));
        setContentView(feed);
        mAd.init(this, this);
    }

    @Override
    public void onFeedsAdLoaded() {
        if (mWaiting) {
            onNext();
        }
    }

    @Override
    public void onNext() {
        TtAdItemData ad = mAd.popAd();
        mWaiting = ad == null;
        if (ad != null) {
            mCell.performUpdate(mPosition++, ad);
            mCell.onShowOnScreen(mCell.getCellView());
        }
    }
}
