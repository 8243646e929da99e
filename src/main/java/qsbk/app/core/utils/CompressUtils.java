/*
 * Extracts every entry of a zip archive into a destination folder, creating folders as it goes,
 * and signals completion through an optional listener.
 */
package qsbk.app.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CompressUtils {

    public interface CompressListener {
        void onFinished();
    }

    /**
     * Unpacks the archive src into destDir and then calls the listener.
     */
    public static void unZipFile(String src, String destDir, CompressListener listener) throws IOException {
        File dest = new File(destDir);
        dest.mkdirs();
        // try-with-resources closes the archive even when extraction throws; an IOException then
        // propagates and the listener is not called.
        try (ZipFile zip = new ZipFile(src)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // The parent folder is created for each file, so extraction works even when an
                // entry arrives before its folder entry.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int len;
                    // Copies in 8 KB chunks until read signals end of stream.
                    while ((len = in.read(buf)) > 0) {
                        os.write(buf, 0, len);
                    }
                }
            }
        }
        if (listener != null) {
            listener.onFinished();
        }
    }
}
