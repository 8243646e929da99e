/*
 * First stage: if the task has a token-request builder and no token yet, it requests one and
 * parses the reply into the task before continuing. A failed request interrupts with the server's
 * code and message. Otherwise the task continues unchanged, and a missing token is caught later by
 * the server stage.
 */
package qsbk.app.core.net.upload;

import org.json.JSONObject;

import qsbk.app.core.net.NetworkRequestBuilder;

public class UploadTokenGetInterceptor implements UploadInterceptor {
    @Override
    public void process(final UploadTask task, final UploadInterceptorCallback callback) {
        NetworkRequestBuilder builder = task.getUploadTokenGetBuilder();
        if(null != builder && !task.hasUploadToken()) {
            builder.onSuccess(new NetworkRequestBuilder.OnSuccess() {
                @Override
                public void call(JSONObject data) {
                    // Continues even if the reply lacks key or token; the server stage then
                    // interrupts for the missing token.
                    task.parseUploadToken(data);
                    callback.onContinue(task);
                }
            }).onFailed(new NetworkRequestBuilder.OnFailed() {
                @Override
                public void call(int code, String message) {
                    callback.onInterrupt(new UploadException(code, message));
                }
            }).request();
        } else {
            callback.onContinue(task);
        }
    }
}
