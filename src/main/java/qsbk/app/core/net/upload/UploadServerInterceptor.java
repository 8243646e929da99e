/*
 * Final stage: uploads task.getPath() with the task's key and token through one lazily created
 * Uploader. Progress goes to the task's listener, and the result becomes onContinue or
 * onInterrupt. Without a token it interrupts at once.
 */
package qsbk.app.core.net.upload;

import org.json.JSONObject;

public class UploadServerInterceptor implements UploadInterceptor {

    /**
     * Reused across tasks; each call replaces its listener, so callbacks go to the latest task.
     */
    private Uploader mUploader;

    @Override
    public void process(final UploadTask task, final UploadInterceptorCallback callback) {

        UploadToken uploadKeyToken = task.getUploadKeyToken();
        if(null == uploadKeyToken) {
            callback.onInterrupt(new UploadException("无上传token"));
        } else {
            if(mUploader == null) {
                mUploader = new Uploader();
            }
            mUploader.setUploadListener(new UploadListener() {
                @Override
                public void onProgressUpdate(double percent) {
                    // Progress goes to the task's listener directly, not through the manager's
                    // handler.
                    task.getUploadListener().onProgressUpdate(percent);
                }

                @Override
                public void onFailed(int code, String message) {
                    // setUploadResult also deletes the compressed temp file, both here and on
                    // success.
                    task.setUploadResult(null);
                    callback.onInterrupt(new UploadException(code, message));
                }

                @Override
                public void onSuccess(JSONObject response) {
                    task.setUploadResult(response);
                    callback.onContinue(task);
                }
            });
            mUploader.uploadFile(task.getPath(), uploadKeyToken.key, uploadKeyToken.token, task.getParams());
        }
    }
}
