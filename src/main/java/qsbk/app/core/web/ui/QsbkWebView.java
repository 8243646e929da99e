/*
 * A WebView that, once init is called, has JavaScript on and holds an ExposeApi built over the
 * given plugin map, together with its WebInterface host.
 */
package qsbk.app.core.web.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView. onDestroy stops it and detaches it from its parent before destroy().
 */
public class QsbkWebView extends WebView {

    public QsbkWebView(Context context) {
        super(context);
    }

    public QsbkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private qsbk.app.core.web.js.ExposeApi mExposeApi;
    private WebInterface mWebInterface;

    public void init(WebInterface webInterface, java.util.Map<String, qsbk.app.core.web.plugin.Plugin> plugins) {
        mWebInterface = webInterface;
        mExposeApi = new qsbk.app.core.web.js.ExposeApi(plugins);
        getSettings().setJavaScriptEnabled(true);
    }

    public qsbk.app.core.web.js.ExposeApi getExposeApi() {
        // Null until init has run.
        return mExposeApi;
    }

    public void onDestroy() {
        // Stops any load in progress, then detaches the view when its parent is a ViewGroup; the
        // WebView object itself is not destroyed here.
        stopLoading();
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
    }
}
