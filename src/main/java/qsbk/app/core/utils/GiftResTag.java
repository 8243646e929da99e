package qsbk.app.core.utils;

/**
 * What a gift resource download is for: the gift id (as text), the expected md5, the folder key and the url's
 * extension.
 */
public class GiftResTag {
    public String giftId;
    public String md5;
    public String key;
    public String extension;

    public GiftResTag(Object id, String md5, String key, String extension) {
        this.giftId = String.valueOf(id);
        this.md5 = md5;
        this.key = key;
        this.extension = extension;
    }

    @Override
    public String toString() {
        return key + giftId + "#" + md5;
    }
}
