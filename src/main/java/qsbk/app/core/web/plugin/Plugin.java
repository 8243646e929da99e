package qsbk.app.core.web.plugin;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.web.route.IWebResponse;

/**
 * A native part a web page calls by name: it runs the page's actions and answers through the callback.
 */
public abstract class Plugin {
    protected final Activity mActivity;

    public Plugin(Activity activity) {
        mActivity = activity;
    }

    public abstract void exec(String action, JSONObject args, IWebResponse callback) throws JSONException;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
