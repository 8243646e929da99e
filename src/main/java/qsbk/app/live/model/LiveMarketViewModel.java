package qsbk.app.live.model;

import qsbk.app.core.utils.ConfigInfoUtil;

/**
 * 商品化展示ViewModel抽象,可同时供inLive列表和非live页面使用
 */
public interface LiveMarketViewModel {
    /**
     * Market states stay below 10 and backpack states start at 11, so the two ranges never
     * overlap.
     */
    int GOODS_STATUS_MARKET_NOT_OPEN = -1;//商城未开放
    int GOODS_STATUS_MARKET_BUY = 1;//商城购买
    int GOODS_STATUS_MARKET_INFO = 2;//商城跳转
    int GOODS_STATUS_BACKPACK_NORMAL = 11;//背包一般态
    int GOODS_STATUS_BACKPACK_USING = 12;//背包使用态

    //props下的option
    String PROP_TYPE_BARRAGE = "barrage";//飘屏
    String PROP_TYPE_DRAW_BOX = "draw_box";//抽奖盒子
    String PROP_TYPE_COUPON = "charge_coupon";//充值券
    String PROP_TYPE_MINE_DRAW = "mine_draw";//抽奖盒子使用的key
    String PROP_TYPE_NOBLE = "noble";//贵族

    //pageType
    String PAGE_TYPE_ENTER_EFFECT = "join_scene";//入场特效
    String PAGE_TYPE_AVATAR = "avatar_frame";//头像框
    String PAGE_TYPE_CHAT_BOX = "chat_effect";//聊天框
    String PAGE_TYPE_PROPS = "props";//道具

    /**
     * 奖品唯一标识
     */
    long getId();

    /**
     * 奖品名称
     */
    String getName();

    /**
     * 奖品简介
     */
    String getDesc();

    /**
     * 奖品简介2.0
     * 物品详情，点击存在弹框才有
     */
    String getPopupDesc();

    /**
     * 展示图片Url
     */
    String getDisplayUrl();

    /**
     * 获取点击图片二次确认弹窗url
     */
    String getPopupDisplayUrl();

    /**
     * 奖品图片地址模版
     */
    String getDisplayTemplate();

    /**
     * @return 对应商城价格
     */
    long getPrice();

    /**
     * @return 获取商品类别
     */
    String getType();

    /**
     * 获取物品状态
     */
    int getGoodsState();

    /**
     * @return 有效期
     */
    long getValidTime();

    /**
     * 有效期到**年**月**日
     */
    String getExpireDay();

    /**
     * 物品是否为使用状态
     */
    boolean isUsing();

    /**
     * 获取商品页面所属模块
     */
    String getPageType();

    /**
     * 判断所属页面是否是背包页面
     */
    boolean isBackpackPage();

    /**
     * 商品跳转类型
     */
    int getJumpType();

    /**
     * 商品跳转参数
     */
    String getJumpParams();

    /**
     * 商品数量， 针对背包页面
     */
    int getGoodsCount();

    /**
     * @return 特效id
     */
    int getEnterEffectId();

    /**
     * Fills the display template with the display URL, both taken from the implementing item.
     */
    default String getValidUrl() {
        return ConfigInfoUtil.templateReplace(getDisplayTemplate(), getDisplayUrl());
    }

    /**
     * Uses the same template, applied to the popup image URL instead.
     */
    default String getPopupValidUrl() {
        return ConfigInfoUtil.templateReplace(getDisplayTemplate(), getPopupDisplayUrl());
    }

}
