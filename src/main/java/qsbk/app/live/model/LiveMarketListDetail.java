/*
 * Adapts one shop or backpack item from a server response to LiveMarketViewModel; most getters
 * return a field as it is, while getGoodsState picks a display state from isBackpackPage, enable,
 * rt and coin, and getExpireDay formats expireDay.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import qsbk.app.live.utils.StringFormatExtensionsKt;

public class LiveMarketListDetail implements LiveMarketViewModel{
    public int id;
    public String pageType;
    public String intro;
    public String intro2;
    /**
     * Gson reads this from the JSON key spelled "exprie_day".
     */
    @SerializedName("exprie_day")
    public int expireDay;
    public String type;
    public String title;
    public int count;

    public int coin;
    public boolean enable;
    public int status = 0;
    public long valid;
    public String pic;
    public String popup;//点击查看大图
    public int rt;
    public String ru;
    public String pt;
    /**
     * Defaults to false, so an item counts as a shop item until this is set.
     */
    public boolean isBackpackPage = false;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getDesc() {
        return intro;
    }

    @Override
    public String getPopupDesc() {
        return intro2;
    }

    @Override
    public String getDisplayUrl() {
        return pic;
    }

    @Override
    public String getPopupDisplayUrl() {
        return popup;
    }

    @Override
    public String getDisplayTemplate() {
        return pt;
    }

    @Override
    public long getPrice() {
        return coin;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public int getGoodsState() {
        // Backpack items only report in-use or normal, taken from enable; rt and coin are not
        // checked.
        if (isBackpackPage()) {
            return isUsing() ? LiveMarketViewModel.GOODS_STATUS_BACKPACK_USING : LiveMarketViewModel.GOODS_STATUS_BACKPACK_NORMAL;
        } else {
            // Example: rt 16 with coin 50 gives MARKET_BUY; rt 16 with coin 0, or rt 3, gives
            // MARKET_INFO; rt 0 or negative gives MARKET_NOT_OPEN.
            if (rt == 16 && coin > 0) {
                return LiveMarketViewModel.GOODS_STATUS_MARKET_BUY;
            } else if (rt > 0) {
                return LiveMarketViewModel.GOODS_STATUS_MARKET_INFO;
            } else {
                return LiveMarketViewModel.GOODS_STATUS_MARKET_NOT_OPEN;
            }
        }
    }

    @Override
    public long getValidTime() {
        return valid;
    }

    @Override
    public String getExpireDay() {
        // The int day count is turned into display text by the shared formatting extension.
        return StringFormatExtensionsKt.extFormatExpireDay(expireDay);
    }

    @Override
    public boolean isUsing() {
        return enable;
    }

    @Override
    public String getPageType() {
        return pageType;
    }

    @Override
    public boolean isBackpackPage() {
        return isBackpackPage;
    }

    @Override
    public int getJumpType() {
        return rt;
    }

    @Override
    public String getJumpParams() {
        return ru;
    }

    @Override
    public int getGoodsCount() {
        return count;
    }

    @Override
    public int getEnterEffectId() {
        // Always 0 for these items.
        return 0;
    }

}
