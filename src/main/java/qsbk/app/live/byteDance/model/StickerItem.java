package qsbk.app.live.byteDance.model;

/**
 * One sticker: its icon and title, where its files are (path, once unpacked into downloadPath)
 * and the archive to download (resource, with its md5).
 */
public class StickerItem {
    private final String title;
    private final String icon;
    private final String path;
    private final String resource;
    private final String downloadPath;
    public String md5;

    public StickerItem(String title, String icon, String path, String resource, String downloadPath, String md5) {
        this.title = title;
        this.icon = icon;
        this.path = path;
        this.resource = resource;
        this.downloadPath = downloadPath;
        this.md5 = md5;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getPath() {
        return path;
    }

    public String getResource() {
        return resource;
    }

    public String getDownloadPath() {
        return downloadPath;
    }
}
