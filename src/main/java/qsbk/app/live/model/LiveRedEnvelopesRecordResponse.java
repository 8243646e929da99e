package qsbk.app.live.model;

import java.util.List;

/**
 * A page of a red envelope's records; info counts those robbed (foldCount) of all (count).
 */
public class LiveRedEnvelopesRecordResponse {
    public List<LiveRedEnvelopesRecord> items;
    public Info info;

    public static class Info {
        public int foldCount;
        public int count;
    }
}
