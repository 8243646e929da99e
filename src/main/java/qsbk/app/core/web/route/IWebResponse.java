package qsbk.app.core.web.route;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the web page's answer to a request from the app, or the app's answer to the page.
 */
public interface IWebResponse {
    void webResponse(JSONObject json) throws JSONException;
}
