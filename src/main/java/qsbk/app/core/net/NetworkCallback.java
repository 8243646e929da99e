package qsbk.app.core.net;

import org.json.JSONObject;

import java.util.Map;

/**
 * Events of one request sent by NetRequest: onPreExecute on the calling thread, then on the main
 * thread either onSuccess or onFailed, and always onFinished. Every method does nothing by default.
 */
public class NetworkCallback {

    public void onPreExecute() {
    }

    public Map<String, String> getHeaders() {
        return null;
    }

    public Map<String, String> getParams() {
        return null;
    }

    public void onSuccess(JSONObject response) {
    }

    public void onFailed(int code, String msg) {
    }

    public void onFinished() {
    }
}
