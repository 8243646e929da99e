package qsbk.app.core.net.okhttp;

import okhttp3.OkHttpClient;

/**
 * The app's one OkHttp client: resolves through OkHttpDns and gives gift resource downloads their
 * own timeouts.
 */
public class OkHttpNetwork {
    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .dns(new OkHttpDns())
                    .addInterceptor(new OkHttpDynamicTimeoutInterceptor())
                    .build();
        }
        return sClient;
    }
}
