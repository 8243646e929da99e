/*
 * A balance message of type 14 or 202 reports the diamond balance and the package coins. A missing
 * body reads as 0 for both.
 */
package qsbk.app.live.model;

//message type:14, 202
public class LiveBalanceMessage extends LiveMessage {
    public LiveBalanceMessageContent m;

    @Override
    public LiveBalanceMessageContent getLiveMessageContent() {
        return m;
    }

    public long getBalance() {
        return m != null ? m.b : 0;
    }

    public long getPackageCoin() {
        return m != null ? m.p : 0;
    }
}
