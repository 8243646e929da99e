/*
 * Serializable gift record in which gd is the identity used by equals and hashCode, s selects a
 * gift kind through a family of predicates, and gr marks doodle gifts. The transient sendGift
 * fields and the AnimatorSet hold per-send statistics and animation state, and Java serialization
 * skips them. resetSendGiftStatFields returns these statistics to their defaults between sends.
 */
package qsbk.app.core.model;

import android.animation.AnimatorSet;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftData implements Serializable {
    public long gd;
    public String gn;
    public long pr;
    public long pp;
    public long c;
    public long classify_id;
    public long e;
    public String ig;
    /**
     * Gson fills this field from either the "desc" or the "de" key in JSON.
     */
    @SerializedName(value = "desc", alternate = "de")
    public String desc;
    public String rurl;
    public String svga;
    public String toast;
    public int pgd;

    //礼物类型，0: 普通礼物。
    //1: 发送这个礼物可以领取红包。
    //2: 免费赠送的礼物。

    public int s;
    //gr 0->普通类型，1->涂鸦礼物
    public int gr;

    public int l;
    public String tb;
    public boolean cb;

    public FrameAnimationData[] ga;
    public FrameAnimationData[] gb;
    public FrameAnimationData gv;
    public FrameAnimationData[] gc;

    public boolean selected;

    public GiftData() {
    }

    //send gift
    public transient long sendGiftRoundId = 0;
    public transient boolean sendGiftIsContinue = false;
    public transient boolean sendGiftIsManual = false;

    public transient int sendGiftNumber = 1;
    public transient int sendGiftLuckyReward = 0;
    public transient int sendGiftPosition = 0;
    public transient int sendGiftCategory = 0;
    public transient String sendGiftPlace = "";

    public transient AnimatorSet mAnimator;

    public long getId() {
        return gd;
    }

    public void setId(long gd) {
        this.gd = gd;
    }

    public String getName() {
        return gn;
    }

    public void setName(String gn) {
        this.gn = gn;
    }

    public long getPrice() {
        return pr;
    }

    public long getExpr() {
        return e;
    }

    public String getWebUrl() {
        return rurl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GiftData giftItem = (GiftData) o;

        return gd == giftItem.gd;

    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits of gd into the lower 32, matching the gd-only comparison in
        // equals.
        return (int) (gd ^ (gd >>> 32));
    }

    /**
     * 普通礼物不具有handleClick能力。
     */
    public boolean isClickJumpGift() {
        // True for s values 1, 6, 7, 11, 12 and 13; kinds 0, 2 and 10 and any unlisted code give
        // false.
        return isRedEnvelope()
                || isWebTransparent()
                || isWebNormal()
                || isLottery()
                || isMiningGold()
                || isMiningSilver();
    }

    public boolean isNormalGift() {
        return s == 0;
    }

    public boolean isRedEnvelope() {
        return s == 1;
    }

    public boolean isFreeGift() {
        return s == 2;
    }

    public boolean isWebTransparent() {
        return s == 6;
    }

    public boolean isWebNormal() {
        return s == 7;
    }

    public boolean isDoodleGift() {
        return gr == 1;
    }

    public boolean isMagicBox() {
        return s == 10;
    }

    //抽奖礼物
    public boolean isLottery() {
        return s == 11;
    }

    public boolean isMiningGold() {
        return s == 12;
    }

    public boolean isMiningSilver() {
        return s == 13;
    }

    public boolean canGroupSend() {
        // Group sending needs all of these: the gift is selected, cb is true, l is zero, ga is
        // null, and gv is either absent or has an empty r. Failing any one of them falls through
        // to false.
        if (selected && cb) {
            if (l == 0) {
                if (ga == null && (gv == null || TextUtils.isEmpty(gv.r))) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getDesc() {
        return desc;
    }

    public void resetSendGiftStatFields(boolean isNextRound) {
        // sendGiftPosition is kept unless isNextRound is true. Every other send statistic goes
        // back to its declared default, including sendGiftNumber back to 1 and sendGiftPlace back
        // to an empty string.
        sendGiftRoundId = 0;
        sendGiftIsContinue = false;
        sendGiftIsManual = false;

        sendGiftNumber = 1;
        sendGiftLuckyReward = 0;
        if(isNextRound) {
            sendGiftPosition = 0;
        }
        sendGiftCategory = 0;
        sendGiftPlace = "";
    }
}
