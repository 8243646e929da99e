package qsbk.app.live.model;

import java.io.Serializable;

/**
 * An anchor that can be asked to a PK: CoolDown seconds before a new invitation, PKStatus its PK state.
 */
public class PkAnchor implements Serializable {
    public long ID;
    public long Source;
    public String Name;
    public String Avatar;
    public String NewbieIcon;
    public long CoolDown;
    public int PKStatus;
}
