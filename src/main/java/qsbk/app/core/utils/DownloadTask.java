package qsbk.app.core.utils;

/**
 * A file to download: from url to path; tag names it to the listener.
 */
public class DownloadTask {
    public final String url;
    public final Object tag;
    public final String path;

    public DownloadTask(String url, Object tag, String path) {
        this.url = url;
        this.tag = tag;
        this.path = path;
    }
}
