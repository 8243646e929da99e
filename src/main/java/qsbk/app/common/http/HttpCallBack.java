package qsbk.app.common.http;

import org.json.JSONObject;

/**
 * The answer of an EncryptHttpTask, on the main thread, with the task's flag.
 */
public abstract class HttpCallBack {

    public abstract void onSuccess(String flag, JSONObject jsonObject);

    public abstract void onFailure(String flag, String errMsg);
}
