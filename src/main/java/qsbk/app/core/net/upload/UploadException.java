/*
 * Checked exception with an integer code that stays -1 when only a message is given.
 */
package qsbk.app.core.net.upload;

public class UploadException extends Exception {
    private int code = -1;

    public UploadException(String detailMessage) {
        super(detailMessage);
    }

    public UploadException(int code, String detailMessage) {
        this(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
