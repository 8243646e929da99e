package qsbk.app.core.net.upload;

import org.json.JSONObject;

/**
 * onSuccess and onFailed arrive through the AppUtils handler; onProgressUpdate is called directly
 * by the uploader.
 */
public abstract class UploadListener {
    /**
     * 上传失败回调
     * @param code  错误码
     * @param message   错误描述
     */
    public abstract void onFailed(int code, String message);

    /**
     * 上传进度回调
     * @param percent   进度比例
     */
    public void onProgressUpdate(double percent) { }

    /**
     * 上传完成回调
     * @param response  服务器返回结果
     */
    public abstract void onSuccess(JSONObject response);
}
