/*
 * Sends analytics events for game entry, game page visits, game icon clicks, per-game page visits,
 * and detailed records of stone and box plays. Icon clicks are accepted only for four game-type
 * labels, and the numeric-code overload maps 1026 and 1024 to two of them. The icon-click event
 * itself fires only when the origin is the game page label, while the matching page-visit event
 * fires for any origin. statStone and statBox build their property maps through LiveStatHelper.put
 * and return early, logging a debug message, when a required argument is null.
 */
package qsbk.app.live.utils;

import android.text.TextUtils;

import java.util.HashMap;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.ConfigInfoUtil;

/**
 * game统计辅助类{@link GameStatHelper}
 */
public final class GameStatHelper {
    /**
     * Tag for the debug messages logged when statStone or statBox returns early.
     */
    private static final String TAG = "GameStatHelper";

    public static void statGameEntryClick() {
        StatServiceHelper.onEvent("mobile_live_game_click");
    }

    public static void statGamePageVisit() {
        StatServiceHelper.onEvent("mobile_game_page_visit");
    }

    public static void statGameIconClick(long gameCode, String gameOrigin) {
        // Any other code maps to null, which the string overload drops without sending an event.
        String gameType = gameCode == 1026L ? "挖矿" : (gameCode == 1024L ? "宝箱" : null);
        statGameIconClick(gameType, gameOrigin);
    }

    public static void statGameIconClick(String gameType) {
        // Because the origin defaults to the game page label, this overload sends both the
        // icon-click event and the page-visit event.
        statGameIconClick(gameType, "游戏页");
    }

    public static void statGameIconClick(String gameType, String gameOrigin) {
        // Empty or unknown types send nothing at all.
        if (!TextUtils.isEmpty(gameType) && ("挖矿".equals(gameType) || "宝箱".equals(gameType) || "幸运转盘".equals(gameType) || "城堡".equals(gameType))) {
            // Clicks from other origins record only the page visit below.
            if (TextUtils.equals("游戏页", gameOrigin)) {
                StatServiceHelper.onEvent("mobile_game_icon_click", "game_type", gameType);
            }

            if ("挖矿".equals(gameType)) {
                statStonePageVisit(gameOrigin);
            } else if ("宝箱".equals(gameType)) {
                statBoxPageVisit(gameOrigin);
            } else if ("幸运转盘".equals(gameType)) {
                statSpinPageVisit(gameOrigin);
            } else if ("城堡".equals(gameType)) {
                statCastlePageVisit(gameOrigin);
            }
        }
    }

    public static void statStonePageVisit(String gameOrigin) {
        StatServiceHelper.onEvent("mobile_stone_page_visit", "game_origin", gameOrigin);
    }

    public static void statSpinPageVisit(String gameOrigin) {
        StatServiceHelper.onEvent("mobile_spin_page_visit", "game_origin", gameOrigin);
    }

    public static void statCastlePageVisit(String gameOrigin) {
        StatServiceHelper.onEvent("mobile_castle_page_visit", "game_origin", gameOrigin);
    }

    public static void statBoxPageVisit(String gameOrigin) {
        StatServiceHelper.onEvent("mobile_box_page_visit", "game_origin", gameOrigin);
    }

    public static void statStone(User anchor, String stoneType, int stonePosition, long giftPrice, long giftId, String giftName, String gameIssueId, int giftNum) {
        if (anchor == null) {
            StatServiceHelper.d(TAG, "statStone: anchor is null, return");
            return;
        }

        HashMap<String, Object> stat = new HashMap<>();
        LiveStatHelper.put(stat, "anchor_id", anchor.getOriginIdStr());
        LiveStatHelper.put(stat, "anchor_name", anchor.getName());
        LiveStatHelper.put(stat, "stone_type", stoneType);
        // stone_position and gift_id are sent as strings, while diamonds_cost and gift_number keep
        // their numeric types.
        LiveStatHelper.put(stat, "stone_position", stonePosition + "");
        LiveStatHelper.put(stat, "diamonds_cost", giftPrice);
        LiveStatHelper.put(stat, "gift_id", giftId + "");
        LiveStatHelper.put(stat, "gift_name", giftName);
        LiveStatHelper.put(stat, "game_id", gameIssueId);
        LiveStatHelper.put(stat, "gift_number", giftNum);

        // diamonds_earn is the configured gift price times giftNum, not the giftPrice argument.
        // For example, price 10 and giftNum 3 gives 30; a gift missing from the config gives 0.
        GiftData gift = ConfigInfoUtil.instance().getGiftDataById(giftId);
        LiveStatHelper.put(stat, "diamonds_earn", gift != null ? (gift.getPrice() * giftNum) : 0L);
        StatServiceHelper.onEvent("mobile_stone_game_click", stat);
    }

    public static void statBox(User anchor, boolean isGold, int giftPosition, float costPrice, GiftData gift, long gainPrice, String gameIssueId, int totalGameCount, int gainGiftNum) {
        if (anchor == null) {
            StatServiceHelper.d(TAG, "statBox: anchor is null, return");
            return;
        }
        // A gift is required here because its id and name are read directly.
        if (gift == null) {
            StatServiceHelper.d(TAG, "statBox: gift is null, return");
            return;
        }

        HashMap<String, Object> stat = new HashMap<>();
        LiveStatHelper.put(stat, "anchor_id", anchor.getOriginIdStr());
        LiveStatHelper.put(stat, "anchor_name", anchor.getName());
        LiveStatHelper.put(stat, "box_type", isGold ? "黄金宝箱" : "白银宝箱");
        LiveStatHelper.put(stat, "box_position", giftPosition);
        LiveStatHelper.put(stat, "diamonds_cost", costPrice);
        LiveStatHelper.put(stat, "gift_id", gift.getId() + "");
        LiveStatHelper.put(stat, "gift_name", gift.getName());
        // Unlike statStone, the earned amount is taken as passed and not recomputed from the
        // config.
        LiveStatHelper.put(stat, "diamonds_earn", gainPrice);
        LiveStatHelper.put(stat, "game_id", gameIssueId);
        LiveStatHelper.put(stat, "game_times", totalGameCount);
        LiveStatHelper.put(stat, "gift_number", gainGiftNum);
        StatServiceHelper.onEvent("mobile_box_game_click", stat);
    }
}
