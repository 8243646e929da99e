/*
 * Wrapper around the Qiniu SDK client that puts one file under a given key and token and reports
 * completion and progress to one replaceable UploadListener. Params are sent as the SDK's custom
 * variables by prefixing each name with "x:". Clearing the listener also works as cancellation,
 * because the cancellation signal reports cancelled whenever no listener is set.
 */
package qsbk.app.core.net.upload;

import com.qiniu.android.collect.Config;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.LogUtils;

public class Uploader {

    private final static String TAG = Uploader.class.getSimpleName();

    private UploadListener mUploadListener;
    private com.qiniu.android.storage.UploadManager mUploadManager;

    public Uploader() {
        mUploadManager = createUploadManager();
    }

    /**
     * Overridable factory for the Qiniu client. It uploads to the upload domain of the app's setting
     * (UrlConstants' extension domain "upload") and keeps the SDK's own usage log off.
     */
    protected com.qiniu.android.storage.UploadManager createUploadManager() {
        String domain = UrlConstants.getExtensionDomain().get("upload");
        Config.isRecord = false;
        Config.isUpload = false;
        return new com.qiniu.android.storage.UploadManager(new Configuration.Builder()
                .zone(new FixedZone(new String[]{domain.substring(domain.indexOf("://") + 3)}))
                .useHttps(domain.startsWith("https"))
                .build());
    }

    public void setUploadListener(UploadListener uploadListener) {
        mUploadListener = uploadListener;
    }

    public void clearUploadListener() {
        mUploadListener = null;
    }

    public UploadListener getUploadListener() {
        return mUploadListener;
    }

    /**
     * A null params map sends no custom variables; a null value inside the map is dropped.
     */
    public void uploadFile(String filePath, String key, String token, Map<String, String> params) {
        Map<String, String> paramMap = null;
        if (params != null) {
            paramMap = new HashMap<String, String>();
            for (String paramKey : params.keySet()) {
                String paramValue = params.get(paramKey);
                if (paramValue != null) {
                    // For example, user_id is sent as "x:user_id".
                    paramMap.put("x:" + paramKey, paramValue);
                }
            }
        }
        LogUtils.d(TAG, "filePath:" + filePath + ", params:" + (paramMap == null ? null : paramMap.keySet()));
        // The listener is read when each callback fires, not when put is called, so replacing it
        // redirects callbacks still to come.
        mUploadManager.put(filePath, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        LogUtils.d(TAG, "complete key: " + key + ", info: " + info + ", response: " + response);
                        if (mUploadListener != null) {
                            // Success passes the SDK's JSON response; failure passes the HTTP
                            // status code and the SDK's error text.
                            if (info.isOK()) {
                                mUploadListener.onSuccess(response);
                            } else {
                                mUploadListener.onFailed(info.statusCode, info.error);
                            }
                        }
                    }
                }, new UploadOptions(paramMap, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        LogUtils.d(TAG, "progress key: " + key + ", percent: " + percent);
                        if (mUploadListener != null) {
                            mUploadListener.onProgressUpdate(percent);
                        }
                    }
                }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        // Polled by the SDK during the upload, so clearUploadListener stops a
                        // transfer in progress.
                        boolean result = mUploadListener == null;
                        LogUtils.d(TAG, "isCancelled " + result);
                        return result;
                    }
                })
        );
    }
}
