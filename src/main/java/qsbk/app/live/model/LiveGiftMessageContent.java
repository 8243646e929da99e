/*
 * Data-only gift content on top of the common fields, holding the gift, its doodle, the count, and
 * the giver and receiver ids.
 */
package qsbk.app.live.model;

public class LiveGiftMessageContent extends LiveCommonMessageContent {
    public String w;
    public LiveGift g;
    public LiveGiftDoodle gf;
    public int a;
    /**
     * 礼物数量, <0 = 断连击， >0 连击，=0非连击礼物
     */
    public int c;
    public long showTime;
    /**
     * 赠送者 id
     */
    public long s;
    public long t;
    /**
     * 收礼人 id
     */
    public long r;
}
