package qsbk.app.core.model;

import java.io.Serializable;

/**
 * One noble rank: its level, name and medal image url.
 */
public class NobleData implements Serializable {
    public long level;
    public String name;
    public String medal;
}
