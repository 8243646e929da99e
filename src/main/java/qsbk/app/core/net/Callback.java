package qsbk.app.core.net;

import org.json.JSONObject;

import qsbk.app.core.net.response.BaseResponse;

/**
 * A NetworkCallback that hands the answer over as a BaseResponse.
 */
public class Callback extends NetworkCallback {

    @Override
    public void onSuccess(JSONObject response) {
        onSuccess(new BaseResponse(response));
    }

    public void onSuccess(BaseResponse response) {
    }
}
