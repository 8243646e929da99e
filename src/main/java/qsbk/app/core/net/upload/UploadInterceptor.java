/*
 * A single stage of the upload chain, which reports back through the callback's onContinue or
 * onInterrupt.
 */
package qsbk.app.core.net.upload;

public interface UploadInterceptor {
    void process(UploadTask task, UploadInterceptorCallback callback);
}
