/*
 * Wraps a picture-pack message; each getter reads the content m and falls back when m is null:
 * null for strings except md5, which gives an empty string, 0 for id and time, and -1 for type.
 */
package qsbk.app.live.model;

/**
 * 礼物表情包
 */
public final class LiveFacePictureMessage extends LiveMessage {
    //活动惩罚表情包
    public static final int TYPE_PK_PUNISH = 2;

    public LiveFacePictureMessageContent m;

    @Override
    public final LiveFacePictureMessageContent getLiveMessageContent() {
        return m;
    }


    /**
     * @return 表情包资源路径
     */
    public final String getBundlePath() {
        return m != null ? m.dwn : null;
    }

    /**
     * @return 表情包资源名称
     */
    public final String getResourceName() {
        String path = getBundlePath();

        // Takes the text between the last slash and the last dot, so "packs/smile.zip" gives
        // "smile".
        return path != null ? path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")) : null;
    }

    /**
     * @return 表情包id
     */
    public final int getBundleId() {
        return m != null ? m.sid : 0;
    }

    /**
     * @return 表情包名称
     */
    public final String getBundleName() {
        return m != null ? m.name : null;
    }

    public final long getBundleTime() {
        return m != null ? m.t : 0;
    }

    public final String getBundleMd5() {
        return m != null ? m.md5 : "";
    }

    public final int getBundleType() {
        return m != null ? m.tp : -1;
    }

    /**
     * @return true代表是PK惩罚表情包
     */
    public boolean isPkPunishPic() {
        // With m null the type is -1, so this returns false.
        return getBundleType() == TYPE_PK_PUNISH;
    }

}
