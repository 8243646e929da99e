/*
 * Sends one-to-one video call analytics events through StatServiceHelper.onEvent, each public
 * method building a fresh parameter map with LiveStatHelper.put and sending it under a fixed event
 * name. The shorter overloads pass an empty failReason to the fullest overload, and that overload
 * derives its is_ok value from whether the reason is empty. Reports for the caller side return
 * early, with only a StatServiceHelper.d debug line, when the side is not the caller, the other
 * user is null or roundId is 0. The only shared state is the static sGameCaller flag.
 * setGameCaller sets it, and the next game-click report that gets past its checks sends one event
 * and clears it.
 */
package qsbk.app.live.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.service.StatServiceHelper;
import qsbk.app.live.model.LiveOVOGameRequestMessage;
import qsbk.app.live.model.LiveOVOGameResponseMessage;

/**
 * 连麦统计工具类
 */
public final class OvoStatHelper {
    /**
     * Log tag for the StatServiceHelper.d lines written when a report is dropped.
     */
    private static final String TAG = "OvoStatHelper";

    /**
     * 游戏拨叫方
     */
    private static boolean sGameCaller;

    /**
     * 连麦主播列表入口点击
     */
    public static void statOvoRoomClick() {
        StatServiceHelper.onEvent("mobile_video_room_click");
    }

    /**
     * 连麦主播页访问
     */
    public static void statOvoRoomVisit() {
        StatServiceHelper.onEvent("mobile_video_room_visit");
    }

    /**
     * 连麦主播页刷新
     */
    public static void statOvoRoomRefresh() {
        StatServiceHelper.onEvent("mobile_video_refresh_click");
    }

    /**
     * 连麦主播页调用随机连麦
     */
    public static void statOvoRoomRandom() {
        StatServiceHelper.onEvent("mobile_video_random_click");
    }

    /**
     * 等待接听页访问
     */
    public static void statOvoAnchorWaitingPageVisit() {
        StatServiceHelper.onEvent("mobile_video_wait_visit");
    }

    /**
     * 进入接听等待页
     *
     * @param waitDuration 接听等待时长，单位：秒
     * @param isFree       是否是免费体验
     */
    public static void statOvoAnchorWaiting(float waitDuration, boolean isFree) {
        // The empty failReason makes the full overload send is_ok as "yes".
        statOvoAnchorWaiting(waitDuration, isFree, "");
    }

    /**
     * 进入接听等待页
     *
     * @param waitDuration 接听等待时长，单位：秒
     * @param isFree       是否是免费体验
     * @param failReason   失败原因
     */
    public static void statOvoAnchorWaiting(float waitDuration, boolean isFree, String failReason) {
        Map<String, Object> params = new HashMap<>();
        // The wait duration goes in as the raw float in seconds, while statOvoAccepted turns its
        // duration into a string first.
        LiveStatHelper.put(params, "wait_duration", waitDuration);
        LiveStatHelper.put(params, "is_free", isFree ? "yes" : "no");
        // is_ok is "no" only for a non-empty reason. TextUtils.isEmpty treats null and "" alike,
        // so both count as success.
        LiveStatHelper.put(params, "is_ok", !TextUtils.isEmpty(failReason) ? "no" : "yes");
        LiveStatHelper.put(params, "fail_reason", failReason);
        StatServiceHelper.onEvent("mobile_video_wait_time", params);
    }

    /**
     * 点击发起连麦
     *
     * @param videoEntrance 发起连麦入口
     * @param user          接受连麦用户信息
     * @param isAnchor      是否是主播
     */
    public static void statOvoDial(String videoEntrance, User user, boolean isAnchor) {
        // Passes an empty failReason, so the event goes out with is_ok-free success semantics and
        // an empty fail_reason.
        statOvoDial(videoEntrance, user, isAnchor, "");
    }

    /**
     * 点击发起连麦
     *
     * @param videoEntrance 发起连麦入口
     * @param user          接受连麦用户信息
     * @param isAnchor      是否是主播
     * @param failReason    失败原因
     */
    public static void statOvoDial(String videoEntrance, User user, boolean isAnchor, String failReason) {
        // Turns the boolean into the chat_role label. It then always reports as the caller, so the
        // isCaller check in the full overload passes.
        String chatRole = isAnchor ? "主播" : "普通用户";
        statOvoDial(true, videoEntrance, user, chatRole, failReason);
    }

    /**
     * 点击发起连麦
     *
     * @param isCaller      是否是拨叫方
     * @param videoEntrance 发起连麦入口
     * @param acceptUser    接受连麦用户信息
     * @param chatRole      连麦发起者身份（"主播"、"普通用户"）
     */
    public static void statOvoDial(boolean isCaller, String videoEntrance, User acceptUser, String chatRole) {
        statOvoDial(isCaller, videoEntrance, acceptUser, chatRole, "");
    }

    /**
     * 点击发起连麦
     *
     * @param isCaller      是否是拨叫方
     * @param videoEntrance 发起连麦入口
     * @param acceptUser    接受连麦用户信息
     * @param chatRole      连麦发起者身份（"主播"、"普通用户"）
     * @param failReason    失败原因
     */
    public static void statOvoDial(boolean isCaller, String videoEntrance, User acceptUser, String chatRole, String failReason) {
        // Only the dialling side reports this event. The callee returns before any map is built.
        if (!isCaller) {
            StatServiceHelper.d(TAG, "statOvoDial: isCaller is false, return");
            return;
        }

        // acceptUser supplies other_id and other_name below, so a null user drops the whole event
        // rather than sending it without them.
        if (null == acceptUser) {
            StatServiceHelper.d(TAG, "statOvoDial: acceptUser is null, return");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        LiveStatHelper.put(params, "video_entrance", videoEntrance);
        LiveStatHelper.put(params, "other_id", acceptUser.getOriginIdStr());
        LiveStatHelper.put(params, "other_name", acceptUser.getName());
        LiveStatHelper.put(params, "chat_role", chatRole);
        LiveStatHelper.put(params, "fail_reason", failReason);
        StatServiceHelper.onEvent("mobile_video_call_click", params);
    }

    /**
     * 用户点击接听连麦
     *
     * @param isCall        是否是呼叫
     * @param videoEntrance 入口
     * @param roundId       对应连麦的roundId
     * @param callRole      对应连麦的role
     * @param callDuration  对应连麦的duration 单位s
     * @param acceptUser    接受的用户
     * @param isTrial       该次连麦是否使用体验卡
     */
    public static void statOvoAccepted(boolean isCall, String videoEntrance, long roundId, String callRole,
                                       float callDuration, User acceptUser, boolean isTrial) {
        statOvoAccepted(isCall, videoEntrance, roundId, callRole, callDuration, acceptUser, isTrial, "");
    }

    /**
     * 用户点击接听连麦
     *
     * @param isCall        是否是呼叫
     * @param videoEntrance 入口
     * @param roundId       对应连麦的roundId
     * @param callRole      对应连麦的role
     * @param callDuration  对应连麦的duration 单位s
     * @param acceptUser    接受的用户
     * @param isTrial       该次连麦是否使用体验卡
     * @param failReason    失败原因
     */
    public static void statOvoAccepted(boolean isCall, String videoEntrance, long roundId, String callRole,
                                       float callDuration, User acceptUser, boolean isTrial, String failReason) {
        // Only the calling side sends the answer event. With isCall false nothing is sent.
        if (!isCall) {
            StatServiceHelper.d(TAG, "statOvoAccepted: isCall is false, return");
            return;
        }

        // A roundId of 0 drops the event just like a null user. roundId is never written into this
        // event's map; it only decides whether the event is sent.
        if (null == acceptUser || 0 == roundId) {
            StatServiceHelper.d(TAG, "statOvoAccepted: acceptUser is null or roundId is 0, return");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        LiveStatHelper.put(params, "video_entrance", videoEntrance);
        LiveStatHelper.put(params, "call_role", callRole);
        // String concatenation uses Float.toString, so 30f becomes "30.0" and 12.5f becomes
        // "12.5".
        LiveStatHelper.put(params, "call_duration", callDuration + "");
        LiveStatHelper.put(params, "is_ok", TextUtils.isEmpty(failReason) ? "yes" : "no");
        LiveStatHelper.put(params, "fail_reason", failReason);
        LiveStatHelper.put(params, "other_id", acceptUser.getOriginIdStr());
        LiveStatHelper.put(params, "other_name", acceptUser.getName());
        // call_type is 体验卡 when a trial card paid for the call, otherwise 钻石.
        LiveStatHelper.put(params, "call_type", isTrial ? "体验卡" : "钻石");
        StatServiceHelper.onEvent("mobile_video_answer_click", params);
    }

    /**
     * Sets the one-shot flag. statOvoGameClick clears it after sending, so each call here allows
     * at most one game-click event.
     */
    public static void setGameCaller() {
        sGameCaller = true;
    }

    /**
     * 在视频电话中点击真心话或者大冒险
     *
     * @param role 当前角色
     *             1、caller -> "主播", callee -> "普通用户"
     *             2、caller -> "普通用户", callee -> "主播"
     *             3、caller -> "普通用户", callee -> "普通用户"
     * @param game 游戏内容
     */
    public static void statOvoGameClick(String role, LiveOVOGameResponseMessage game) {
        // Without an earlier setGameCaller, or after a report has already used it up, the click is
        // not reported.
        if (!sGameCaller) {
            StatServiceHelper.d(TAG, "statOvoGameClick: sGameCaller is false, return");
            return;
        }
        if (null == game) {
            StatServiceHelper.d(TAG, "statOvoGameClick: game is null, return");
            return;
        }

        String eventName;
        // TRUE_WORDS maps to the truth event and ONE_VS_ONE to the adventure event. Any other type
        // is logged and dropped, and sGameCaller stays set.
        if (game.getGameType() == LiveOVOGameRequestMessage.TRUE_WORDS)
            eventName = "mobile_video_truth_click";
        else if (game.getGameType() == LiveOVOGameRequestMessage.ONE_VS_ONE)
            eventName = "mobile_video_adventure_click";
        else {
            StatServiceHelper.d(TAG, "statOvoGameClick: gameType = %d", game.getGameType());
            return;
        }

        Map<String, Object> params = new HashMap<>();
        LiveStatHelper.put(params, "call_role", role);
        LiveStatHelper.put(params, "game_content", game.getContent());
        StatServiceHelper.onEvent(eventName, params);
        // The flag is cleared only after an event is sent. The null-game and unknown-type returns
        // leave it set for the next click.
        sGameCaller = false;
    }

    /**
     * 视频通话结束上报  用于每完成一轮连麦上报 
     *
     * @param videoEntrance 挂断来源，见entrance_type来源类型
     * @param isTrial       该次连麦是否使用体验卡
     * @param acceptUser    接受连麦用户信息
     * @param roundId       对应连麦的roundId
     * @param callRole      对应连麦的role
     * @param videoDuration 对应连麦的duration 单位s
     * @param isCharm       该用户的魅力值结算类型
     * @param baseValue     该用户的魅力值/用户支出
     * @param giftValue     该用户的魅力值贡献/用户礼物支出
     */
    public static void statOvoDuration(String videoEntrance, boolean isTrial, User acceptUser,
                                       long roundId, String callRole, long videoDuration,
                                       boolean isCharm, long baseValue, long giftValue) {
        // Same rule as in statOvoAccepted: a null user or a zero roundId sends nothing.
        if (null == acceptUser || 0 == roundId) {
            StatServiceHelper.d(TAG, "statOvoStart: acceptUser is null or roundId is 0, return");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        LiveStatHelper.put(params, "video_entrance", videoEntrance);
        LiveStatHelper.put(params, "other_id", acceptUser.getOriginIdStr());
        LiveStatHelper.put(params, "other_name", acceptUser.getName());
        // The round id goes in as a decimal string, so 12345 becomes "12345".
        LiveStatHelper.put(params, "call_id", roundId + "");
        LiveStatHelper.put(params, "call_role", callRole);
        LiveStatHelper.put(params, "call_type", isTrial ? "体验卡" : "钻石");
        LiveStatHelper.put(params, "video_duration", videoDuration);

        // isCharm picks the key pair: charm_value and gift_charm, or diamonds_cost and gift_cost.
        // The first key holds the base plus gift total and the second the gift part, so base 100
        // and gift 30 send 130 and 30.
        LiveStatHelper.put(params, isCharm ? "charm_value" : "diamonds_cost", baseValue + giftValue);
        LiveStatHelper.put(params, isCharm ? "gift_charm" : "gift_cost", giftValue);
        StatServiceHelper.onEvent("mobile_video_call_time", params);
    }

    /**
     * 视频通话点亮评分
     *
     * @param acceptUser 接受连麦用户信息
     * @param roundId    对应连麦的roundId
     * @param callRole   对应连麦的role
     * @param score      对应连麦的score
     * @param labels     个性化标签
     */
    public static void statOvoGrade(User acceptUser, long roundId, String callRole, int score, List<String> labels) {
        // A null user or a zero roundId sends no score event.
        if (null == acceptUser || 0 == roundId) {
            StatServiceHelper.d(TAG, "statOvoStart: acceptUser is null or roundId is 0, return");
            return;
        }

        Map<String, Object> params = new HashMap<>();
        LiveStatHelper.put(params, "other_id", acceptUser.getOriginIdStr());
        LiveStatHelper.put(params, "other_name", acceptUser.getName());
        LiveStatHelper.put(params, "call_id", roundId + "");
        LiveStatHelper.put(params, "call_role", callRole);
        // The score is sent as a star label, not a number. See getOvoScoreLevel for how
        // out-of-range scores are handled.
        LiveStatHelper.put(params, "score_level", getOvoScoreLevel(score));
        LiveStatHelper.put(params, "score_label", getOvoGradeLabels(labels));
        StatServiceHelper.onEvent("mobile_video_score_click", params);
    }

    /**
     * Joins the non-empty labels with 、. A null or empty list gives "". The separator is added
     * only when text is already present, so ["", "a", "", "b"] gives "a、b" with no stray
     * separators.
     */
    private static String getOvoGradeLabels(List<String> labels) {
        StringBuilder sb = new StringBuilder();
        if (labels != null && !labels.isEmpty()) {
            int size = labels.size();
            for (int i = 0; i < size; i++) {
                String label = labels.get(i);
                if (TextUtils.isEmpty(label)) continue;
                sb.append(sb.length() > 0 ? "、" : "").append(label);
            }
        }
        return sb.toString();
    }

    /**
     * Scores 5 down to 2 map to their own star words. 1, 0 and any other value, such as -1 or 6,
     * fall through to 一星.
     */
    private static String getOvoScoreLevel(int score) {
        switch (score) {
            case 5:
                return "五星";
            case 4:
                return "四星";
            case 3:
                return "三星";
            case 2:
                return "二星";
            case 1:
            case 0:
            default:
                return "一星";
        }
    }
}
