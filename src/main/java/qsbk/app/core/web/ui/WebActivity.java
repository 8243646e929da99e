/*
 * Shows a URL in the layout's web view with JavaScript on. Back steps through the page history
 * before leaving the screen, and the web view is detached on destroy.
 */
package qsbk.app.core.web.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import qsbk.app.core.R;
import qsbk.app.core.ui.base.BaseActivity;

/**
 * A web page in the app, under a title bar: the given title, or the page's own.
 */
public class WebActivity extends BaseActivity {

    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";

    private QsbkWebView mWebView;

    /**
     * With no title, the page supplies it.
     */
    public static void launch(Activity activity, String url) {
        launch(activity, url, null);
    }

    public static void launch(Activity activity, String url, String title) {
        // A null activity or an empty URL starts nothing.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links loading in this view rather than handing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The intent is read on each call, so a title that was passed in is never replaced
                // by the page's own.
                if (TextUtils.isEmpty(getIntent().getStringExtra(KEY_TITLE))) {
                    setPageTitle(title);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Relies on mWebView having been set in initView.
        setPageTitle(getIntent().getStringExtra(KEY_TITLE));
        mWebView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    private void setPageTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is detached before the base class tears the activity down.
        mWebView.onDestroy();
        super.onDestroy();
    }
}
