/*
 * Adds nothing to WebChromeClient, so every callback keeps the platform's default behaviour.
 */
package qsbk.app.core.web.ui;

import android.webkit.WebChromeClient;

public class QsbkWebChromeClient extends WebChromeClient {
}
