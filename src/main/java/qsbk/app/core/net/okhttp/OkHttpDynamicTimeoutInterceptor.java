/*
 * Gives a request whose URL contains .zip, .webp or .mp4 a connect, read and write timeout of 10
 * seconds each, for that call only. Every other request goes on with the timeouts the chain
 * already has.
 */
package qsbk.app.core.net.okhttp;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpDynamicTimeoutInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        
        // 检查是否是礼物相关的资源下载请求
        if (isGiftResUrl(request.url().toString())) {
            // 对礼物资源下载设置10秒超时
            return chain
                .withConnectTimeout(10, TimeUnit.SECONDS)  // 连接超时10秒
                .withReadTimeout(10, TimeUnit.SECONDS)     // 读取超时10秒
                .withWriteTimeout(10, TimeUnit.SECONDS)    // 写入超时10秒
                .proceed(request);
        }
        
        // 其他请求使用原有超时设置
        return chain.proceed(request);
    }
    
    /**
     * 判断是否是礼物资源的下载URL
     */
    private boolean isGiftResUrl(String url) {
        // A plain substring match over the whole URL, query included, so "x?f=a.mp4" matches too.
        if (url == null) return false;
        // 判断URL是否包含.zip、.webp或.mp4
        return url.contains(".zip") || url.contains(".webp") || url.contains(".mp4");
    }
}
