/*
 * Keeps one-time guide flags and a per-mode gift guide counter in a private SharedPreferences
 * file, reached through the application context. Each flag reads false until its setter writes
 * true. apply() saves in the background.
 */
package qsbk.app.live.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Which one-time guides the user has been through, and the round of the gift guide.
 */
public class GuideManager {
    private static final String PREFS = "live_guide";
    private static final String ONE_VS_ONE = "guide_one_vs_one";
    private static final String LIVE_ROOM = "guide_live_room";
    private static final String DATE = "guide_date";
    /**
     * The mode boolean is appended to this prefix, giving one counter under
     * "guide_gift_round_true" and one under "guide_gift_round_false".
     */
    private static final String GIFT_ROUND = "guide_gift_round_";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isOneVsOneGuided(Context context) {
        return prefs(context).getBoolean(ONE_VS_ONE, false);
    }

    public static void setOneVsOneGuided(Context context) {
        prefs(context).edit().putBoolean(ONE_VS_ONE, true).apply();
    }

    public static boolean isLiveRoomGuided(Context context) {
        return prefs(context).getBoolean(LIVE_ROOM, false);
    }

    public static void setLiveRoomGuided(Context context) {
        prefs(context).edit().putBoolean(LIVE_ROOM, true).apply();
    }

    public static boolean isDateGuided(Context context) {
        return prefs(context).getBoolean(DATE, false);
    }

    public static void setDateGuided(Context context) {
        prefs(context).edit().putBoolean(DATE, true).apply();
    }

    /** How many times the gift guide of this mode has been run (from 1). */
    public static int getGiftGuideRound(Context context, boolean isVerticalFullMode) {
        // The stored count starts at 0 when absent, so the first call returns 1.
        return prefs(context).getInt(GIFT_ROUND + isVerticalFullMode, 0) + 1;
    }

    public static void nextGiftGuideRound(Context context, boolean isVerticalFullMode) {
        // Stores the current round, which getGiftGuideRound then reports plus one. With nothing
        // stored, get gives 1, this stores 1, and get then gives 2.
        prefs(context).edit().putInt(GIFT_ROUND + isVerticalFullMode, getGiftGuideRound(context, isVerticalFullMode)).apply();
    }
}
