/*
 * Serializable one-to-one call profile holding room stream urls, anchor flags and pricing fields,
 * with predicates that turn integer codes into booleans. getLiveUrl reads a stored preference to
 * choose between the two stream urls. Equality and hashing depend on author alone, so instances
 * with different rooms but equal authors compare equal.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

import qsbk.app.core.utils.PreferenceUtils;

public class OneVsOne implements Serializable {
    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_ON_CALL = 2;
    public static final int STATUS_ANCHOR_ON_CALL = 3;
    public long room_id;
    public int live;
    public long creator_id;
    public String rtmp_url;
    public String hdl_live_url;
    public int show_status; //1:显示在线状态   0:不显示状态
    public int status; // 当前连麦状态  0: 不在线 1: 在线  2、3: 忙碌
    public String cover_url;
    public User author;
    public String access;
    public int score;
    public String label;
    public List<UserExtra> extra;
    public int pick;
    public String state;
    public String default_msg;
    public String default_reply;
    public String content;
    public int is1v1;
    public int privilege;
    public int privilege_on; // 1-仅视频  2-仅语音
    public int source;
    public int audio_price; // 语音连麦价格
    public int price;
    public int free_cnt; // 免费次数
    public int isnew; // 是否是最新主播
    public int isfree; // 主播当前是否免费
    public int allow_free_card; // 主播是否支持免费卡
    public OneVsOne(){
        
    }
    public OneVsOne(long room_id){
        this.room_id = room_id;
    }

    public boolean isOVOAnchor() {
        // Any one of these marks the profile as a call anchor: is1v1 equal to 1, a positive
        // privilege, or a positive privilege_on.
        return is1v1 == 1 || privilege > 0 || privilege_on > 0;
    }

    public boolean isAudioAnchor() {
        // Values of 2 and above count as audio-capable, whereas isAudioOnly needs exactly 2 and
        // isVideoOnly needs exactly 1.
        return privilege_on >= 2;
    }

    public boolean isAudioOnly() {
        return privilege_on == 2;
    }

    public boolean isVideoOnly() {
        return privilege_on == 1;
    }

    public boolean isNewAnchor() {
        return isnew == 1;
    }

    public boolean isFree(){
        return isfree == 1;
    }

    public boolean showStatus(){
        return show_status == 1;
    }

    public boolean isBusy() {
        // Both call codes, 2 and 3, count as busy; 0 and 1 do not.
        return status == STATUS_ON_CALL || status == STATUS_ANCHOR_ON_CALL;
    }

    public boolean isLive() {
        return live == 1;
    }

    public String getLiveUrl() {
        // The preference defaults to "hdl" when unset.
        String preference = PreferenceUtils.instance().getString("live_play_protocol", "hdl");
        // hdl_live_url wins only when it is non-empty and the preference equals "hdl" ignoring
        // case; otherwise rtmp_url is returned, even if it is null.
        if (!TextUtils.isEmpty(hdl_live_url) && "hdl".equalsIgnoreCase(preference)) {
            return hdl_live_url;
        } else {
            return rtmp_url;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OneVsOne that = (OneVsOne) o;

        // After the identity check, a null author on this side always gives false; the matching
        // hashCode returns 0 in that case.
        if(author == null) return false;
        return author.equals(that.author);

    }

    @Override
    public int hashCode() {
        return author != null ? author.hashCode() : 0;
    }
}
