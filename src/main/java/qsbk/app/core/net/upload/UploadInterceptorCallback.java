/*
 * Result of a stage: onContinue hands the task on, while onInterrupt stops it with a cause.
 */
package qsbk.app.core.net.upload;

public interface UploadInterceptorCallback {
    void onContinue(UploadTask task);
    void onInterrupt(Throwable e);
}
