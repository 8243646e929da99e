/*
 * Keeps the latest live configuration from the server in one shared instance and answers gift,
 * entry-animation, category, chat-effect, bitrate and template lookups from it. updateConfigInfo
 * requests UrlConstants.LIVE_CONFIG. On success it stores the parsed response, copies its video
 * and one-gift collections into public fields and then fires the registered callback. Until a
 * response arrives, every lookup returns null or the caller's default, so callers must handle
 * missing data.
 */
package qsbk.app.core.utils;

import com.google.gson.reflect.TypeToken;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.EnterAnim;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.ChatEffectInfo;
import qsbk.app.core.net.response.ConfigResponse;

/**
 * Holds the live config (UrlConstants.LIVE_CONFIG) and answers lookups in it.
 */
public class ConfigInfoUtil {
    private static final ConfigInfoUtil INSTANCE = new ConfigInfoUtil();

    public interface UpdateConfigCallback {
        void onSuccess();
    }

    private ConfigResponse mConfig;
    private UpdateConfigCallback mUpdateConfigCallback;
    public Collection<GiftData> mVideoGiftData;
    public Collection<GiftData> mOneGiftData;

    public static ConfigInfoUtil instance() {
        return INSTANCE;
    }

    public void setUpdateConfigCallback(UpdateConfigCallback callback) {
        mUpdateConfigCallback = callback;
    }

    /**
     * Loads the config, unless one is already there and force is false; the update callback runs
     * after a load.
     */
    public void updateConfigInfo(boolean force) {
        // After a successful load, a call without force sends no request; force always fetches
        // again.
        if (!force && mConfig != null) return;
        NetRequest.getInstance().get(UrlConstants.LIVE_CONFIG, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                ConfigResponse config = response.getResponse(new TypeToken<ConfigResponse>() {
                });
                // An unparsable response keeps the previous config and fires no callback.
                if (config == null) return;
                mConfig = config;
                mVideoGiftData = config.video_gift;
                mOneGiftData = config.one_gift;
                // Runs after all fields are set, so the callback sees the new data.
                if (mUpdateConfigCallback != null) mUpdateConfigCallback.onSuccess();
            }
        }, "config", true);
    }

    public ConfigResponse getConfig() {
        return mConfig;
    }

    public GiftData getGiftDataById(long id) {
        // Null when there is no config, no gift map, or no gift with that id.
        return mConfig != null && mConfig.all_gift_data != null ? mConfig.all_gift_data.get(id) : null;
    }

    public String getGiftUrlById(long id) {
        GiftData gift = getGiftDataById(id);
        return gift != null ? gift.ig : null;
    }

    public Map<Long, EnterAnim> getEnterAnimMap() {
        return mConfig != null ? mConfig.new_scene_ani : null;
    }

    public EnterAnim getEnterAnimById(long id) {
        Map<Long, EnterAnim> map = getEnterAnimMap();
        return map != null ? map.get(id) : null;
    }

    public List<GiftCategory> getGiftCategories() {
        return mConfig != null ? mConfig.gift_category : null;
    }

    public List<GiftCategory> getAudioGiftCategories() {
        return mConfig != null ? mConfig.audio_gift_category : null;
    }

    public List<ChatEffectInfo> getChatEffectInfo() {
        return mConfig != null ? mConfig.chat_effect : null;
    }

    public int getBitrateWidth(String key, int defaultWidth) {
        int[] size = mConfig != null && mConfig.bitrate_size != null ? mConfig.bitrate_size.get(key) : null;
        // Needs at least two numbers, width then height: [720, 1280] gives 720, while a
        // one-element array falls back to defaultWidth.
        return size != null && size.length > 1 ? size[0] : defaultWidth;
    }

    public int getBitrateHeight(String key, int defaultHeight) {
        int[] size = mConfig != null && mConfig.bitrate_size != null ? mConfig.bitrate_size.get(key) : null;
        // Same rule as getBitrateWidth: [720, 1280] gives 1280, and a shorter array gives
        // defaultHeight.
        return size != null && size.length > 1 ? size[1] : defaultHeight;
    }

    public int[] getBitrateLevel(String key) {
        return mConfig != null && mConfig.bitrate_level != null ? mConfig.bitrate_level.get(key) : null;
    }

    /**
     * The config's template named template with "$" replaced by value; value itself when there is
     * no such template.
     */
    public static String templateReplace(String template, String value) {
        // Static, so it reads the shared instance's config directly.
        ConfigResponse config = INSTANCE.mConfig;
        String t = config != null && config.template != null && template != null ? config.template.get(template) : null;
        // For example, a template "$ coins" with value "5" gives "5 coins", and every "$" is
        // replaced; a null value returns null.
        return t == null || value == null ? value : t.replace("$", value);
    }
}
