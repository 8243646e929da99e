package qsbk.app.live.model;

/**
 * One user who robbed a red envelope, and the coins they got.
 */
public class LiveRedEnvelopesRecord {
    public LiveUser user;
    public long coin;
}
