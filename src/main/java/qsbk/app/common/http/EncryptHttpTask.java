/*
 * Sends one signed form POST off the main thread and reports the result. setMapParams collects the
 * params as strings before execute. doInBackground signs them with the salt for the url's
 * subdomain, adds the default headers and parses the body as JSON. onPostExecute passes the
 * result, or the saved error message, to the callback with mFlag. mError is written in the
 * background and read only after doInBackground returns null.
 */
package qsbk.app.common.http;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import qsbk.app.core.AsyncTask;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.okhttp.OkHttpNetwork;

/**
 * POSTs its params, signed as NetRequest signs them, to url and hands the JSON answer to the
 * callback; a transport failure or an answer that is not JSON goes to onFailure.
 */
public class EncryptHttpTask extends AsyncTask<Void, Void, JSONObject> {
    /**
     * Passed back to the callback so one callback can tell tasks apart; the two-argument
     * constructor uses the url itself.
     */
    private final String mFlag;
    private final String mUrl;
    private final HttpCallBack mCallBack;
    private final Map<String, String> mParams = new HashMap<>();
    private String mError;

    public EncryptHttpTask(String url, HttpCallBack callBack) {
        this(url, url, callBack);
    }

    public EncryptHttpTask(String flag, String url, HttpCallBack callBack) {
        mFlag = flag;
        mUrl = url;
        mCallBack = callBack;
    }

    public void setMapParams(Map<String, ?> params) {
        // Each value becomes text through String.valueOf, so 3 becomes "3" and null becomes
        // "null"; a later call overwrites keys of the same name.
        for (Map.Entry<String, ?> e : params.entrySet()) mParams.put(e.getKey(), String.valueOf(e.getValue()));
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : NetRequest.signedParams(mUrl, mParams, NetRequest.getSaltBySubdomain(mUrl)).entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        Request.Builder request = new Request.Builder().url(mUrl).post(body.build());
        for (Map.Entry<String, String> e : NetRequest.getDefaultHeaders().entrySet()) request.addHeader(e.getKey(), e.getValue());
        try (Response response = OkHttpNetwork.getOkHttpClient().newCall(request.build()).execute()) {
            // try-with-resources closes the response. A body that is not a JSON object throws and
            // takes the failure path, like a network error.
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so onFailure
            // always gets a string.
            mError = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Without a callback the result is dropped.
        if (mCallBack == null) return;
        if (result != null) {
            mCallBack.onSuccess(mFlag, result);
        } else {
            mCallBack.onFailure(mFlag, mError);
        }
    }
}
