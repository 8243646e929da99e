/*
 * Mutable description of one upload, built with chained setters and then read and updated by the
 * interceptors while the manager processes it. It holds the source path and the compressed copy's
 * path, the key/token pair, extra form params, the listener, the server result and a tag. The
 * manager treats a non-null tag as a failure message.
 */
package qsbk.app.core.net.upload;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.FileUtils;

/**
 * Builder-style description of one upload; type defaults to IMAGE.
 */
public class UploadTask {

    public String path;
    public String compressPath;
    public int type = UploadType.IMAGE;
    private boolean compress;
    private long timeout = -1;
    /**
     * Field names read from the token request's JSON reply.
     */
    private final String UPLOAD_KEY = "key";
    private final String UPLOAD_TOKEN = "token";

    private NetworkRequestBuilder builder;
    private UploadListener listener;
    private UploadToken uploadKeyToken;
    private Map<String, String> params;
    private JSONObject result;
    private Object tag;

    public UploadTask setType(int type) {
        this.type = type;
        return this;
    }

    public UploadTask setPath(String path) {
        this.path = path;
        return this;
    }

    /**
     * For example, an image compressed to the temp JPEG uploads that file; if compression failed
     * and compressPath is null, path is used.
     */
    public String getPath() {
        return isCompress() && !TextUtils.isEmpty(compressPath) ? compressPath : path;
    }

    /**
     * IMAGE tasks always count as compressing even after compress(false); other types only with
     * compress(true), though the compress stage still skips them.
     */
    public boolean isCompress() {
        return compress || type == UploadType.IMAGE;
    }

    public UploadTask compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public UploadTask timeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Zero or negative selects the type default: IMAGE 60000 ms, VIDEO 300000, AUDIO 120000, and 0
     * for any other type.
     */
    public long getTimeout() {
        return timeout <= 0 ? getDefaultTimeout() : timeout;
    }

    private long getDefaultTimeout() {
        return type == UploadType.IMAGE ? 1000 * 60 :
                type == UploadType.VIDEO ? 1000 * 60 * 5 :
                    type == UploadType.AUDIO ? 1000 * 60 * 2 : 0;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean hasUploadToken() {
        return uploadKeyToken != null;
    }

    /**
     * optString returns an empty string for a missing field, which setUploadKeyToken ignores,
     * leaving no token, so the server stage interrupts.
     */
    public void parseUploadToken(JSONObject data) {
        setUploadKeyToken(data.optString(UPLOAD_KEY), data.optString(UPLOAD_TOKEN));
    }

    public UploadTask setUploadKeyToken(UploadToken keyToken) {
        uploadKeyToken = keyToken;
        return this;
    }

    /**
     * Only a pair with both parts non-empty replaces the current token.
     */
    public void setUploadKeyToken(String key, String token) {
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(token)) {
            uploadKeyToken = new UploadToken(key, token);
        }
    }

    public UploadToken getUploadKeyToken() {
        return uploadKeyToken;
    }

    public UploadTask params(String key, String value) {
        if(null == params) {
            params = new HashMap<>();
        }
        params.put(key, value);
        return this;
    }

    /**
     * Adds user_id only if the caller did not set it, but always overwrites "token" with the
     * current user token, on every call.
     */
    public Map<String, String> getParams() {
        if(null == params) {
            params = new HashMap<>();
        }
        if(!params.containsKey("user_id")) {
            params.put("user_id", UserInfoProviderHelper.getUserPlatformIdStr());
        }
        params.put("token", UserInfoProviderHelper.getToken());
        return params;
    }

    public UploadTask setUploadTokenGetBuilder(NetworkRequestBuilder builder) {
        this.builder = builder;
        return this;
    }

    public NetworkRequestBuilder getUploadTokenGetBuilder() {
        return builder;
    }

    public UploadTask setUploadListener(UploadListener listener) {
        this.listener = listener;
        return this;
    }

    public UploadListener getUploadListener() {
        return listener;
    }

    /**
     * Deletes the compressed temp file whenever a result is stored, including the null stored on
     * failure.
     */
    public void setUploadResult(JSONObject result) {
        if(!TextUtils.isEmpty(compressPath)) {
            FileUtils.deleteFileIfExist(compressPath);
        }
        this.result = result;
    }

    public JSONObject getUploadResult() {
        return result;
    }

    public interface UploadType {
        int IMAGE = 1;
        int VIDEO = 2;
        int AUDIO = 3;
    }
}
