/*
 * Shows a mixed list of host cards and entry cards, choosing the layout by each item's type. A
 * host card shows a state icon, avatar, name, a description line and a charge icon that is
 * clickable, and it reports a show event with the adapter's source. An entry card shows a title
 * and subtitle and, when it has covers, cycles them through an OvoEntryAttachListener stored as a
 * tag on the top image. That listener is driven by attach and detach callbacks: a 3 s countdown
 * runs, then an animation scales and fades the top image, then the index advances and the
 * countdown starts again, and detaching stops everything and resets the index. Static helpers find
 * a host among the wrapped items.
 */
package qsbk.app.live.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.multi.BaseMultiItemQuickAdapter;
import qsbk.app.core.adapter.base.multi.MultiItemEntity;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.OneVsOneEntry;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.Utils;

public class OneVsOneRecyclerAdapter extends BaseMultiItemQuickAdapter<OneVsOneRecyclerAdapter.OvoItemEntity, BaseViewHolder> {

    /**
     * Passed with every host show event, so the stats can tell which screen showed the card.
     */
    private final String mSource;

    public OneVsOneRecyclerAdapter(List<OvoItemEntity> data, String source) {
        super(data);
        // OvoItemEntity.getItemType returns one of these two keys, and that key picks the layout
        // for the row.
        addItemType(OvoItemEntity.TYPE_OVO_ENTRY, R.layout.item_one_vs_one_entry);
        addItemType(OvoItemEntity.TYPE_OVO, R.layout.item_one_vs_one);
        mSource = source;
    }

    @Override
    protected void convert(BaseViewHolder helper, OvoItemEntity item) {
        final int type = helper.getItemViewType();
        switch (type) {
            case OvoItemEntity.TYPE_OVO:
                // The corners are set before the null check, so even a row with no host data gets
                // rounded.
                Utils.setCornerAfterLollipop(helper.itemView, WindowUtils.dp2Px(8));
                final OneVsOne ovo = item.getOvo();
                if (ovo == null) return;
                // addOnClickListener sends taps on the charge icon to the adapter's child click
                // listener; the other fields fall back to null or "" when the host has no author.
                helper.setImageResource(R.id.ovo_list_item_sdv_state, getStateDrawableResId(ovo))
                        .setImageURI(R.id.icon, ovo.author != null ? ovo.author.headurl : null)
                        .setText(R.id.name, ovo.author != null ? ovo.author.name : "")
                        .setText(R.id.des, getDescription(ovo))
                        .setImageResource(R.id.ovo_list_item_sdv_fair, getFairDrawableResId(ovo))
                        .addOnClickListener(R.id.ovo_list_item_sdv_fair);
                // This fires on every bind, so a row that scrolls back into view is reported
                // again.
                StatServiceHelper.get().onUserShowEvent(ovo.author, mSource);
                break;
            case OvoItemEntity.TYPE_OVO_ENTRY:
                Utils.setCornerAfterLollipop(helper.itemView, WindowUtils.dp2Px(8));
                final OneVsOneEntry entry = item.getOvoEntry();
                if (entry == null) return;
                helper.setText(R.id.live_video_item_ovo_tv_title, entry.title)
                        .setText(R.id.live_video_item_ovo_tv_sub_title, entry.subTitle);
                List<String> covers = entry.covers;
                // With null or empty covers no rotation listener is created, because the listener
                // needs at least one cover for its modulo arithmetic.
                if (covers != null && !covers.isEmpty()) {
                    SimpleDraweeView topSdv = helper.getView(R.id.live_video_item_ovo_sdv_top);
                    SimpleDraweeView bottomSdv = helper.getView(R.id.live_video_item_ovo_sdv_bottom);
                    // Each view keeps its own listener in a tag. Removing and stopping it keeps a
                    // rebound entry row from running two rotations at once; a row rebound while
                    // attached gets no attach callback, so its rotation starts here.
                    OvoEntryAttachListener listener = (OvoEntryAttachListener) topSdv.getTag(R.id.live_video_item_ovo_sdv_top);
                    if (listener != null) {
                        topSdv.removeOnAttachStateChangeListener(listener);
                        listener.onViewDetachedFromWindow(topSdv);
                    }
                    listener = new OvoEntryAttachListener(topSdv, bottomSdv, covers);
                    topSdv.setTag(R.id.live_video_item_ovo_sdv_top, listener);
                    topSdv.addOnAttachStateChangeListener(listener);
                    if (topSdv.isAttachedToWindow()) listener.onViewAttachedToWindow(topSdv);
                }
                break;
        }
    }

    /**
     * Status 1 maps to live when a live URL is present and to online otherwise, 2 and 3 map to
     * busy, and any other value, including 0, maps to offline.
     */
    private int getStateDrawableResId(OneVsOne ovo) {
        if (ovo == null) return R.drawable.ic_ovo_list_item_state_offline;
        switch (ovo.status) {
            case 1:
                if (!TextUtils.isEmpty(ovo.getLiveUrl())) return R.drawable.ic_ovo_list_item_state_live;
                return R.drawable.ic_ovo_list_item_state_online;
            case 2:
            case 3:
                return R.drawable.ic_ovo_list_item_state_busy;
            default: // 0
                return R.drawable.ic_ovo_list_item_state_offline;
        }
    }

    /**
     * Joins location, age and price with "·". For example, location "X", age 20, the price flag on
     * and a paid host at 50 give "X·20岁·50钻"; with the flag off the result "X·20岁·" loses its
     * trailing dot.
     */
    private String getDescription(OneVsOne ovo) {
        if (ovo == null) return "";
        String description = "";
        // The ternary yields "" for a null author, so author.location is only read when an author
        // exists; the age check below does the same with -1.
        if (!TextUtils.isEmpty(ovo.author != null ? ovo.author.location : "")) {
            description += (ovo.author.location + "·");
        }
        if ((ovo.author != null ? ovo.author.age : -1) > 0) {
            description += (ovo.author.age + "岁·");
        }
        // The price is added only when the stored preference equals 1; the default 0 leaves it
        // out.
        boolean isFreeShowPrice = 1 == PreferenceUtils.instance().getInt(
                "launch_tab_ovo_price_show", 0);
        // += binds last, so the whole ternary is appended: free or live hosts show 免费, others show
        // the price in 钻.
        if (isFreeShowPrice) description += ovo.isFree() || ovo.isLive() ? "免费" : ovo.price + "钻";
        // Only one trailing separator is removed, which is enough because each part adds at most
        // one.
        return description.endsWith("·") ? description.substring(0, description.length() - 1) : description;
    }

    private int getFairDrawableResId(OneVsOne ovo) {
        // && binds tighter than ||, so the free icon needs free, live, or both a positive free
        // count and a positive free-card allowance; a null host always gets the charge icon.
        return ovo != null && (ovo.isFree() || ovo.isLive()
                || ovo.free_cnt > 0 && ovo.allow_free_card > 0) ?
                R.drawable.ic_ovo_list_item_fair_free :
                R.drawable.ic_ovo_list_item_fair_charge;
    }

    /**
     * A linear scan returns the first host item whose OneVsOne equals ovo and skips entry items;
     * it returns -1 for a null or empty list or a null host.
     */
    public static int indexOf(List<OvoItemEntity> dataList, OneVsOne ovo) {
        if (dataList == null || dataList.isEmpty() || ovo == null) return -1;
        for (int i = 0; i < dataList.size(); i++) {
            OvoItemEntity entity = dataList.get(i);
            if (entity.isOvo() && Objects.equals(entity.getOvo(), ovo)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean contains(List<OvoItemEntity> dataList, OneVsOne ovo) {
        return indexOf(dataList, ovo) >= 0;
    }

    /**
     * Holds exactly one payload, either an entry or a host, and the other field stays null; the
     * type is fixed by the constructor that is used.
     */
    public static class OvoItemEntity implements MultiItemEntity {

        static final int TYPE_OVO_ENTRY = 2;
        static final int TYPE_OVO = 1;

        private OneVsOneEntry mOvoEntry;
        private OneVsOne mOvo;
        private final int mItemType;

        public static OvoItemEntity wrap(OneVsOneEntry entry) {
            return new OvoItemEntity(entry);
        }

        public static OvoItemEntity wrap(OneVsOne ovo) {
            return new OvoItemEntity(ovo);
        }

        /**
         * Returns null rather than an empty list when the input is null or empty, so callers must
         * check for null before adding the result.
         */
        public static List<OvoItemEntity> wrap(List<OneVsOne> ovoList) {
            List<OvoItemEntity> items = null;
            if (ovoList != null && !ovoList.isEmpty()) {
                items = new ArrayList<>();
                for (OneVsOne oneVsOne : ovoList) {
                    items.add(wrap(oneVsOne));
                }
            }
            return items;
        }

        public OvoItemEntity(OneVsOneEntry entry) {
            mOvoEntry = entry;
            mItemType = TYPE_OVO_ENTRY;
        }

        public OvoItemEntity(OneVsOne ovo) {
            mOvo = ovo;
            mItemType = TYPE_OVO;
        }

        @Override
        public int getItemType() {
            return mItemType;
        }

        public OneVsOneEntry getOvoEntry() {
            return mOvoEntry;
        }

        public OneVsOne getOvo() {
            return mOvo;
        }

        public boolean isOvoEntry() {
            return mItemType == TYPE_OVO_ENTRY;
        }

        public boolean isOvo() {
            return mItemType == TYPE_OVO;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            OvoItemEntity that = (OvoItemEntity) o;
            // Two items are equal only if their types match and both payload fields are equal,
            // null included.
            return mItemType == that.mItemType &&
                    (Objects.equals(mOvoEntry, that.mOvoEntry) && Objects.equals(mOvo, that.mOvo));
        }

        @Override
        public int hashCode() {
            return Objects.hash(mOvoEntry, mOvo, mItemType);
        }
    }

    /**
     * Keeps the rotation state for one entry row; all timers, animators and the index live here
     * and are reset on detach.
     */
    public static class OvoEntryAttachListener implements View.OnAttachStateChangeListener {

        private static final long ALPHA_DURATION = 1000L;
        /**
         * The scale runs 1116 ms, and the alpha starts 116 ms in and runs 1000 ms, so both end
         * together at 1116 ms.
         */
        private static final long SCALE_DURATION = 1000L + 116L;
        private static final long ALPHA_OFFSET_DURATION = 116L;
        private static final long DURATION_MULTI = 1L;
        private static final long OFFSET_DURATION = 3000L;
        /**
         * DURATION = max(1116, 1000) + 3000 × 1 = 4116 ms, one full pause plus one animation.
         */
        private static final long DURATION = Math.max(SCALE_DURATION, ALPHA_DURATION) + OFFSET_DURATION * DURATION_MULTI;

        private List<String> mCovers;
        private SimpleDraweeView mTopSdv;
        private SimpleDraweeView mBottomSdv;
        private AnimatorSet mAnimSet;
        /**
         * Counts finished rotations. The top image shows covers[mIndex % mSize] and the bottom
         * shows the next one; with 3 covers and mIndex 2, the top shows cover 2 and the bottom
         * shows cover 0.
         */
        private int mIndex;
        private int mSize;
        private Rect mVisibleCheckRect = new Rect();
        private CountDownTimer mCountDownTimer;

        public OvoEntryAttachListener(SimpleDraweeView topSdv, SimpleDraweeView bottomSdv, List<String> covers) {
            mTopSdv = topSdv;
            mBottomSdv = bottomSdv;
            mCovers = covers;
            // mSize is taken once, so the covers list must be non-empty, or the modulo below
            // divides by zero.
            mSize = mCovers.size();
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // Shows the current pair at once and schedules the first fade after OFFSET_DURATION.
            mTopSdv.setImageURI(mCovers.get(mIndex % mSize));
            mBottomSdv.setImageURI(mCovers.get((mIndex + 1) % mSize));
            startCountDown();
        }

        private void startCountDown() {
            // stopCountDown nulls the field, so the null check below always builds a fresh timer;
            // only onFinish matters, and the per-second ticks do nothing.
            stopCountDown();
            if (mCountDownTimer == null) {
                mCountDownTimer = new CountDownTimer(OFFSET_DURATION, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {}

                    @Override
                    public void onFinish() {
                        startAnim();
                    }
                };
            }
            mCountDownTimer.start();
        }

        private void startAnim() {
            resetView();
            // Listeners are removed before the old set is ended, so ending it cannot run its
            // onAnimationEnd, which would advance the index and start a second countdown.
            stopAnim();
            mVisibleCheckRect.setEmpty();
            // getGlobalVisibleRect is false when the top image is not on screen; the rotation then
            // waits another pause without advancing mIndex.
            if (!mTopSdv.getGlobalVisibleRect(mVisibleCheckRect)) {
                resetView();
                stopAnim();
                startCountDown();
                return;
            }
            // The top image grows from 1 to 1.2 while fading from 1 to 0, revealing the bottom
            // image, which already shows the next cover.
            ValueAnimator animTopScale = ValueAnimator.ofFloat(1, 1.2f);
            animTopScale.setDuration(SCALE_DURATION);
            animTopScale.addUpdateListener(animation -> {
                float v = (float) animation.getAnimatedValue();
                mTopSdv.setScaleX(v);
                mTopSdv.setScaleY(v);
            });
            ValueAnimator animTopAlpha = ValueAnimator.ofFloat(1, 0);
            animTopAlpha.setDuration(ALPHA_DURATION);
            animTopAlpha.setStartDelay(ALPHA_OFFSET_DURATION);
            animTopAlpha.addUpdateListener(animation -> {
                float v = (float) animation.getAnimatedValue();
                mTopSdv.setAlpha(v);
            });
            mAnimSet = new AnimatorSet();
            mAnimSet.playTogether(animTopScale, animTopAlpha);
            mAnimSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the fade, the top image is restored to full size and opacity and loads
                    // the cover the bottom was showing, so the swap is invisible. The bottom moves
                    // one cover ahead, and the next countdown keeps the loop going until detach.
                    mIndex++;
                    int topIndex = mIndex % mSize, bottomIndex = (mIndex + 1) % mSize;
                    LogUtils.d("ExAdapter", "onAnimationEnd: mIndex = %d, topIndex = %d, bottomIndex = %d", mIndex, topIndex, bottomIndex);
                    mTopSdv.setScaleX(1);
                    mTopSdv.setScaleY(1);
                    mTopSdv.setImageURI(mCovers.get(topIndex));
                    mTopSdv.setAlpha(1f);
                    mBottomSdv.setImageURI(mCovers.get(bottomIndex));
                    startCountDown();
                }});
            mAnimSet.start();
        }

        private void resetView() {
            mTopSdv.setScaleX(1);
            mTopSdv.setScaleY(1);
            mTopSdv.setAlpha(1f);
        }

        private void stopCountDown() {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
        }

        private void stopAnim() {
            if (mAnimSet != null) {
                mAnimSet.removeAllListeners();
                // end() jumps a running set to its final values; because the listeners were
                // already removed, this does not advance the index.
                if (mAnimSet.isRunning()) {
                    mAnimSet.end();
                } else {
                    mAnimSet.cancel();
                }
                mAnimSet = null;
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Resetting the index means a view that is attached again starts from the first cover.
            mIndex = 0;
            stopCountDown();
            stopAnim();
            resetView();
        }
    }
}
