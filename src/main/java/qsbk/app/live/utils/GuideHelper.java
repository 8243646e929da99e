/*
 * Covers two jobs: sending guide-flow analytics events, and drawing a dashed white outline around
 * a target rectangle on a Canvas. The gift-guide stats read the current round from GuideManager
 * and label it Strong in vertical full mode, Weak otherwise. Every draw method copies the given
 * rect, grows it on each side by padding, and strokes it with a new Paint: a 2dp line with 8dp
 * dashes and 2dp gaps.
 */
package qsbk.app.live.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.core.utils.WindowUtils;

/**
 * 引导相关辅助类
 */
public final class GuideHelper {

    /**
     * Values passed as actionType, which are sent under the userAction property.
     */
    public static final String ACTION_ENTER = "enter";
    public static final String ACTION_SHOW = "show";
    public static final String ACTION_CLICK = "click";

    /**
     * GuideMode labels for gift-guide events: Strong when isVerticalFullMode is true, Weak
     * otherwise.
     */
    public static final String MODE_STRONG = "Strong";
    public static final String MODE_WEAK = "Weak";

    public static void stateDateGuide(boolean isCallModeF, String actionType) {
        Map<String, Object> stat = new HashMap<>();
        // CallMode is "f" when isCallModeF is true, "p" otherwise.
        stat.put("CallMode", isCallModeF ? "f" : "p");
        stat.put("userAction", actionType);// 用户的引导行为
        StatServiceHelper.onEvent("GuideToCall", stat);
    }

    public static void stateOneVsOneGuide(String actionType) {
        StatServiceHelper.onEvent("GuideTo1V1", "userAction", actionType);
    }

    public static void stateLiveRoomGuide(String actionType) {
        StatServiceHelper.onEvent("GuideToLiveRoom", "userAction", actionType);
    }

    public static void stateQuickChatGuide(String actionType) {
        StatServiceHelper.onEvent("GuideQuickRoomSms", "userAction", actionType);
    }

    public static void statGiftGuideOfGet(Context context, boolean isVerticalFullMode, String actionType) {
        // The round is looked up separately for each mode and sent as the string guideToStep.
        int round = GuideManager.getGiftGuideRound(context, isVerticalFullMode);
        statGuideGift("GuideToGetGift", round, isVerticalFullMode ? MODE_STRONG : MODE_WEAK, actionType);
    }

    public static void statGiftGuideOfChoose(Context context, boolean isVerticalFullMode, String actionType) {
        int round = GuideManager.getGiftGuideRound(context, isVerticalFullMode);
        statGuideGift("GuideToSelectGift", round, isVerticalFullMode ? MODE_STRONG : MODE_WEAK, actionType);
    }

    public static void statGiftGuideOfSend(Context context, boolean isVerticalFullMode, String actionType) {
        int round = GuideManager.getGiftGuideRound(context, isVerticalFullMode);
        statGuideGift("GuideToSendGift", round, isVerticalFullMode ? MODE_STRONG : MODE_WEAK, actionType);
    }

    private static void statGuideGift(String eventName, int guideNum, String guideMode, String actionType) {
        Map<String, String> stat = new HashMap<>();
        stat.put("guideToStep", guideNum + "");
        stat.put("GuideMode", guideMode);
        stat.put("userAction", actionType);

        // The string map is wrapped in a JSONObject here, while stateDateGuide passes its Map
        // directly.
        StatServiceHelper.onEvent(eventName, new JSONObject(stat));
    }

    public static void drawHighlight(Canvas canvas, RectF giftBtnRectF) {
        // Draws with square corners and the default 10dp padding.
        drawHighlight(canvas, giftBtnRectF, 0);
    }

    public static void drawHighlight(Canvas canvas, RectF giftBtnRectF, int cornerRadius) {
        // The default padding is 10dp converted to pixels on each side.
        int padding = WindowUtils.dp2Px(10);
        drawHighlight(canvas, giftBtnRectF, padding, cornerRadius);
    }

    /**
     * Works on a copy, so the caller's rect is unchanged. Each side grows by padding: a 100x40 rect
     * with padding 10 becomes 120x60. cornerRadius is both corner radii, and 0 gives square corners.
     */
    public static void drawHighlight(Canvas canvas, RectF rect, int padding, int cornerRadius) {
        RectF rectF = new RectF(rect);
        rectF.left -= padding;
        rectF.right += padding;
        rectF.top -= padding;
        rectF.bottom += padding;
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, generatePaint());
    }

    public static void drawCircleHighlight(Canvas canvas, RectF giftBtnRectF, int padding) {
        RectF rectF = new RectF(giftBtnRectF);
        rectF.left -= padding;
        rectF.right += padding;
        rectF.top -= padding;
        rectF.bottom += padding;

        // The circle is centred in the grown rect and its radius is half the shorter side, so it
        // fits inside the rect. For example, 100x40 with padding 10 becomes 120x60, which gives
        // radius 30.
        float halfWidth = rectF.width() * 1.0f / 2;
        float halfHeight = rectF.height() * 1.0f / 2;
        canvas.drawCircle(rectF.left + halfWidth, rectF.top + halfHeight, Math.min(halfWidth, halfHeight), generatePaint());
    }

    private static Paint generatePaint() {
        // A fresh Paint is built on each call. STROKE style draws only the outline, leaving the
        // highlighted area unfilled.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(WindowUtils.dp2Px(2));
        int dash = WindowUtils.dp2Px(8);
        int spacing = WindowUtils.dp2Px(2);
        paint.setPathEffect(new DashPathEffect(new float[]{dash, spacing}, 0));
        return paint;
    }

    public static void drawRectHighlight(Canvas canvas, RectF giftBtnRectF) {
        // With zero padding, the outline lies exactly on the rect's edges.
        drawRectHighlight(canvas, giftBtnRectF, 0);
    }

    public static void drawRectHighlight(Canvas canvas, RectF giftBtnRectF, int padding) {
        RectF rectF = new RectF(giftBtnRectF);
        rectF.left -= padding;
        rectF.right += padding;
        rectF.top -= padding;
        rectF.bottom += padding;

        canvas.drawRect(rectF, generatePaint());
    }
}
