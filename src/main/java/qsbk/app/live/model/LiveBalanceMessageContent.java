/*
 * Holds the two balances that a balance message reports, as longs.
 */
package qsbk.app.live.model;

public class LiveBalanceMessageContent extends LiveCommonMessageContent {
    /** diamonds */
    public long b;
    /** package coins */
    public long p;
}
