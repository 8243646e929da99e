/*
 * Picks a domain-configuration URL, fetches it, and applies the returned host names to
 * UrlConstants and to the OkHttpDns whitelist. A URL decrypted from the stats config property
 * "key" (URL-safe Base64, then AES) takes precedence. Otherwise it falls back to the "domain_conf"
 * preference, and then to DEFAULT_URL. A decrypted URL is written to the preference only after a
 * fetch that succeeded, so one that fails never replaces the cached value. The whole refresh is
 * skipped in the test environment. Analytics events record every key read, every decryption error
 * and every failed fetch.
 */
package qsbk.app.live.utils;

import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.utils.UrlSafeBase64;
import com.qiushibaike.statsdk.StatSDK;
import com.tencent.stat.StatConfig;

import org.json.JSONObject;

import java.util.Set;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.okhttp.OkHttpDns;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AESCipherUtils;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;

/**
 * 域名管理类{@link DomainUtils}
 */
public class DomainUtils {

    /**
     * Key and IV used by refreshDomain to decrypt the Base64-decoded key. The key bytes come from
     * getBytes with the platform default charset.
     */
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
    private static final String IV = "AES_IV_PLACEHOLDER";
    private static final String TAG = "iknow";

    /**
     * This is only the fallback for when no "domain_conf" preference is stored, so setDefaultUrl
     * must run before refreshDomain to have any effect.
     */
    private static String DEFAULT_URL = UrlConstants.DOMAIN_CONF;

    public static void setDefaultUrl(String defaultUrl) {
        DEFAULT_URL = defaultUrl;
    }

    public static void refreshDomain() {
        if (UrlConstants.isInTestEnvironment()) {
            return;
        }
        String decodeUrl = null;
        final String cacheUrl = PreferenceUtils.instance().getString("domain_conf", DEFAULT_URL);
        LogUtils.e(TAG, "decode cache url " + cacheUrl);
        // Any Throwable from reading, decoding or decrypting is logged and reported. decodeUrl
        // then stays null, and the cached URL is used instead.
        try {
            String key = StatConfig.getCustomProperty("key");
            // This event is sent on every refresh with the raw key, including when the key is
            // empty.
            StatSDK.onEvent(AppUtils.getInstance().getAppContext(), "mta_domain_conf", key, UserInfoProviderHelper.getUserIdStr(), "", "");
            Log.e(TAG, "decode key " + key);
            if (!TextUtils.isEmpty(key)) {
                byte[] decode = UrlSafeBase64.decode(key);
                byte[] data = AESCipherUtils.decrypt(AES_KEY.getBytes(), decode, IV);
                decodeUrl = new String(data);
                LogUtils.e(TAG, "decode url " + decodeUrl);
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "decode error " + throwable);
            StatSDK.onEvent(AppUtils.getInstance().getAppContext(), "mta_domain_conf_error", throwable.getMessage(), UserInfoProviderHelper.getUserIdStr(), "", "");
        }

        final String newUrl;

        if (TextUtils.isEmpty(decodeUrl)) {
            newUrl = cacheUrl;
        } else {
            newUrl = decodeUrl;
        }

        if (!TextUtils.isEmpty(newUrl)) {
            // Request parameters are signed with a salt chosen by the URL's subdomain. The request
            // tag built below appends the current time in milliseconds, so each refresh gets a
            // distinct tag.
            String requestUrl = NetRequest.convertParams(newUrl, null, 0, NetRequest.getSaltBySubdomain(newUrl));
            NetRequest.getInstance().get(requestUrl, new Callback() {
                @Override
                public void onSuccess(JSONObject response) {
                    updateDomain(response.optJSONObject("domain"));
                    // The URL is persisted only when it differs from the cache, so a repeat of the
                    // cached URL causes no write.
                    if (!TextUtils.equals(newUrl, cacheUrl)) {
                        PreferenceUtils.instance().putString("domain_conf", newUrl);
                    }
                }

                @Override
                public void onFailed(int code, String desc) {
                    StatSDK.onEvent(AppUtils.getInstance().getAppContext(), "mta_domain_conf_failed", code + ":" + desc, UserInfoProviderHelper.getUserIdStr(), "", "");
                }
            }, "domain_conf_" + System.currentTimeMillis(), true);
        }
    }

    /**
     * A null object is ignored, and each of the four main fields overrides its domain only when it
     * is non-empty. All four current domains are whitelisted afterwards, including any that were
     * not updated.
     */
    private static void updateDomain(JSONObject domain) {
        if (domain != null) {
            String api = domain.optString("api");
            if (!TextUtils.isEmpty(api)) {
                UrlConstants.setApiDomain(addProtocolIfNeed(api));
            }

            String live = domain.optString("live");
            if (!TextUtils.isEmpty(live)) {
                UrlConstants.setLiveDomain(addProtocolIfNeed(live));
            }

            String pay = domain.optString("pay");
            if (!TextUtils.isEmpty(pay)) {
                UrlConstants.setPayDomain(addProtocolIfNeed(pay));
            }

            String staticDomain = domain.optString("static");
            if (!TextUtils.isEmpty(staticDomain)) {
                UrlConstants.setStaticDomain(addProtocolIfNeed(staticDomain));
            }

            OkHttpDns.addDomainWhite(UrlConstants.getApiDomain());
            OkHttpDns.addDomainWhite(UrlConstants.getLiveDomain());
            OkHttpDns.addDomainWhite(UrlConstants.getPayDomain());
            OkHttpDns.addDomainWhite(UrlConstants.getStaticDomain());

            // For each extension key, the response field looked up is the part after the first
            // underscore. For example, "x_img" reads "img", while a key with no underscore, or
            // with one at index 0, is read whole. Found values are stored and whitelisted as they
            // are, without a protocol being added.
            Set<String> keySet = UrlConstants.getExtensionDomain().keySet();

            for (String key : keySet) {
                int index = key.indexOf("_");
                String defaultValue = key;
                if (index > 0) {
                    defaultValue = key.substring(index + 1);
                }
                String value = domain.optString(defaultValue);
                if (!TextUtils.isEmpty(value)) {
                    UrlConstants.setExtensionDomainCache(key, value);
                    OkHttpDns.addDomainWhite(value);
                }
            }
        }
    }

    private static String addProtocolIfNeed(String url) {
        if (!UrlConstants.isValidUrl(url) && !url.startsWith("wss://")) {
            return "https://" + url;
        }
        return url;
    }
}
