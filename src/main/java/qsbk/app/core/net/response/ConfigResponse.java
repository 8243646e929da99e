package qsbk.app.core.net.response;

import java.util.List;
import java.util.Map;

import qsbk.app.core.model.EnterAnim;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;

/**
 * The live config: gifts and effects by id, gift box tabs, enter animations, chat bubbles, image
 * url templates ("$" stands for the value) and the video sizes ([width, height]) and bitrate
 * levels of each quality key.
 */
public class ConfigResponse {
    public Map<Long, GiftData> all_gift_data;
    public List<GiftData> anime_effect;
    public List<GiftData> express_effect;
    public List<GiftData> video_gift;
    public List<GiftData> one_gift;
    public Map<Long, EnterAnim> new_scene_ani;
    public List<GiftCategory> gift_category;
    public List<GiftCategory> audio_gift_category;
    public List<ChatEffectInfo> chat_effect;
    public Map<String, String> template;
    public Map<String, int[]> bitrate_size;
    public Map<String, int[]> bitrate_level;
}
