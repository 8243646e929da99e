/*
 * Serializable feed entry whose identity is its numeric id alone, with accessors that format
 * counts, join location text and choose between a video list and single-url fields. The video
 * accessors prefer the first entry of video_urls whenever that list is non-empty, and otherwise
 * fall back to thumbnail_url and video_url. The author-derived getters tolerate a null author by
 * returning 0, null or an empty string.
 */
package qsbk.app.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import qsbk.app.core.utils.ReviewUtils;

public class FeedItem implements Serializable {

    public static final String TYPE_COMM = "comm";

    public long id;
    public String content;
    public String city, district;
    public String created_at;

    public String thumbnail_url,  video_url;//视频
    public ArrayList<String> pic_urls;
    public ArrayList<FeedItemVideo> video_urls;
    public long position;

    public int voted, like_count, comment_count, views_count;
    public int width, height;

    public User author; //用户信息
    public int choiceness; //是否是优质内容，1代表是

    public int article_source;
    public String community_type;
    public Topic topic;
    public static final String TYPE_REMIX = "remix";

    public static FeedItem newInstance(long id) {
        FeedItem item = new FeedItem();
        item.id = id;
        return item;
    }

    public long getId() {
        return id;
    }

    public String getIdStr() {
        return String.valueOf(getId());
    }

    public String getContent() {
        return content;
    }

    /**
     * A district with an empty city still gets the leading space: city null and district "A" gives
     * " A", and both empty gives "".
     */
    public String getLocation() {
        String location = "";
        if (!TextUtils.isEmpty(city)) {
            location = city;
        }
        if (!TextUtils.isEmpty(district)) {
            location += " " + district;
        }
        return location;
    }

    /**
     * Only element 0 is consulted; later entries in video_urls are ignored by both video
     * accessors.
     */
    public String getVideoThumbnail() {
        if (isVideo()) {
            return video_urls.get(0).thumbnail;
        }
        return thumbnail_url;
    }

    public String getVideoUrl() {
        if (isVideo()) {
            return video_urls.get(0).source;
        }
        return video_url;
    }

    public ArrayList<String> getPicUrls() {
        return pic_urls;
    }

    public boolean isVoted() {
        return voted == 1;
    }

    /**
     * XOR with 1 toggles 0 and 1, but any other value flips only its low bit, so 2 becomes 3 and
     * isVoted stays false.
     */
    public void reverseVote() {
        voted ^= 1;
    }

    public String getLikeCount() {
        return Integer.toString(like_count);
    }

    public void addLikeCount(int delta) {
        like_count += delta;
    }

    public String getCommentCount() {
        return Integer.toString(comment_count);
    }

    /**
     * The display is capped at 99: a count of 100 returns "99+", while 99 returns "99".
     */
    public String getViewsCount() {
        return views_count > 99 ? "99+" : Integer.toString(views_count);
    }

    public long getAuthorId() {
        return (author != null ? author.getOriginId() : 0);
    }

    public String getAuthorIdStr() {
        return String.valueOf(getAuthorId());
    }

    public String getAuthorAvatar() {
        return (author != null ? author.headurl : null);
    }

    public String getAuthorName() {
        return (author != null ? author.name : "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeedItem feedItem = (FeedItem) o;

        // Only id is compared, so two items with different content but the same id are equal;
        // hashCode uses the same field to stay consistent.
        return id == feedItem.id;

    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits into the lower 32, the same way Long.hashCode does.
        return (int) (id ^ (id >>> 32));
    }

    public boolean isVideo() {
        return video_urls != null && !video_urls.isEmpty();
    }

    public boolean hasTopic(){
        // A topic is hidden while ReviewUtils.isInReview is set, and a topic id of zero or below
        // counts as no topic.
        return !ReviewUtils.isInReview &&  topic != null && topic.id >0;
    }

    public boolean isChoice(){
        return choiceness == 1;
    }
}
