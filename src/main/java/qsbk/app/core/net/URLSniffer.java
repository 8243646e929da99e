/*
 * Probes a URL with an OkHttp GET that carries the default web headers, before the web view is
 * allowed to show that URL. If the status is 200–399, the view loads the URL with the same headers
 * and becomes visible, VdsAgent is told about both, and the optional callback runs. If the request
 * fails or gets any other status, a StatSDK event is recorded and the view is destroyed. Both
 * outcomes run as a Runnable posted to the app handler.
 */
package qsbk.app.core.net;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qiushibaike.statsdk.StatSDK;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.web.ui.QsbkWebView;

public class URLSniffer {
    private static final String TAG = URLSniffer.class.getSimpleName();

    public static void sniffer(final QsbkWebView webView, final String url) {
        sniffer(webView, url, null);
    }

    public static void sniffer(final QsbkWebView webView, final String url, final Runnable callback) {
        try {
            // The same header map is reused for the final loadUrl, so the probe and the page load
            // send the same headers; null values are skipped only for the probe.
            final Map<String, String> header = NetRequest.getDefaultWebHeaders(url);
            Request.Builder builder = new Request.Builder().url(url).get();
            for (String key : header.keySet()) {
                String value = header.get(key);
                if (value != null) builder.addHeader(key, value);
            }

            Call call = OkHttpNetwork.getOkHttpClient().newCall(builder.build());
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String msg = e.getMessage();
                    LogUtils.d(TAG, "url sniffer onFailure:" + msg);
                    StatSDK.onEvent(AppUtils.getInstance().getAppContext(), "URLSniffer", url, UserInfoProviderHelper.getUserIdStr(), "onFailure", msg);
                    AppUtils.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                webView.onDestroy();
                                webView.destroy();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    final int code = response.code();
                    final String message = response.message();
                    LogUtils.d(TAG, "url sniffer onResponse code:" + code + ", message:" + message);

                    ResponseBody body = response.body();
                    // Only the status code and message are used, so the body is closed unread to
                    // release the connection.
                    if (body != null) body.close();
                    // Posted to the app handler because OkHttp runs this callback on its own
                    // worker thread, away from the view.
                    AppUtils.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Codes 200–399 count as reachable; for example, 302 loads the page,
                            // while 404 or 500 falls through to reporting and destroying the view.
                            if (webView != null && code >= 200 && code < 400) {
                                webView.loadUrl(url, header);
                                VdsAgent.loadUrl(webView, url, header);
                                webView.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(webView, View.VISIBLE);
                                if (callback != null) {
                                    callback.run();
                                }
                                return;
                            }
                            StatSDK.onEvent(AppUtils.getInstance().getAppContext(), "URLSniffer", url, UserInfoProviderHelper.getUserIdStr(), String.valueOf(code), message);
                            // The destroy calls are wrapped so that any throwable from the view is
                            // only printed.
                            try {
                                webView.onDestroy();
                                webView.destroy();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Throwable throwable) {
            // Catches failures while building or enqueueing the probe, such as a malformed url;
            // the web view is then left as it was.
            throwable.printStackTrace();
        }
    }
}
