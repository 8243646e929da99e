package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A carousel banner: its image and where a tap leads (redirect_type web/live/audio/user).
 */
public class Banner implements Serializable {
    public String url;
    public double ratio;
    public String redirect_type;
    public String redirect_url;
    public long redirect_id;
    public long redirect_source;
    public long platform_id;
}
