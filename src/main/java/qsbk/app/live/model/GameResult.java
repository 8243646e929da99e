/*
 * Holds a game outcome; c starts as UNKNOWN_RESULT (-1) until it is filled, and getResult and
 * getResultGroup return c and p unchanged.
 */
package qsbk.app.live.model;

import java.util.List;

public class GameResult {
    /**
     * s顺子
     */
    public String e;
    /**
     * 结果
     */
    public List<Integer> p;
    /**
     * 结果
     */
    public int c = UNKNOWN_RESULT;
    /**
     * 未知结果
     */
    public static final int UNKNOWN_RESULT = -1;
    public long r;


    /**
     * 获取结果
     */
    public int getResult() {
        return c;
    }

    /**
     * 是否是顺子
     *
     * @return 顺子
     */
    public boolean isShunZi() {
        // Calling equals on the literal gives false rather than an exception when e is null.
        return "s".equals(e);
    }


    public List<Integer> getResultGroup() {
        return p;
    }
}
