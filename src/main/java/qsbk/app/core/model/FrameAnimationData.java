package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A downloadable animation resource: its url (r) and md5 (m).
 */
public class FrameAnimationData implements Serializable {
    public String r;
    public String m;
}
