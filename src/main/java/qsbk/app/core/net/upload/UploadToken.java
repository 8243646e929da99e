/*
 * Pair of upload key and token; UploadTask builds one from strings only when both are non-empty.
 */
package qsbk.app.core.net.upload;

public class UploadToken {
    public String key, token;
    public UploadToken() {}
    public UploadToken(String key, String token) {
        this.key = key;
        this.token = token;
    }
}
