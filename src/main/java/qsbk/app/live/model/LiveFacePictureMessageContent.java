/*
 * A face-picture body with a download address (dwn) and its md5, plus the fields sid, name, t and
 * tp.
 */
package qsbk.app.live.model;

public class LiveFacePictureMessageContent extends LiveCommonMessageContent {
    public String dwn;
    public int sid;
    public String name;
    public long t;
    public String md5;
    public int tp;
}
