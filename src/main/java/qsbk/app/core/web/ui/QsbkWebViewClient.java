package qsbk.app.core.web.ui;

import android.webkit.WebViewClient;

/**
 * The app's web view client: pages load in the view itself.
 */
public class QsbkWebViewClient extends WebViewClient {
}
