/*
 * A Gson-mapped live room entry with the accessors the lists use; toJson serializes the whole
 * object, author included.
 */
package qsbk.app.core.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A live room as the lists show it.
 */
public class CommonVideo implements Serializable {
    /**
     * contact_type of a voice-only room.
     */
    public static final int CONTACT_TYPE_AUDIO = 1;

    public User author;
    public long game_id;
    public int visitors_count;
    public long room_id;
    public String content;
    public String location;
    public String thumbnail_url;
    public String live_url;
    public int contact_type;
    public String[] list_dec_url2;

    public String getVisitorsCount() {
        // Returned as text for display, with no formatting: 1200 becomes "1200".
        return String.valueOf(visitors_count);
    }

    public String getThumbUrl() {
        return thumbnail_url;
    }

    public String getLiveUrl() {
        return live_url;
    }

    public String getContent() {
        return content;
    }

    public boolean isAudioRoom() {
        // Any contact_type other than 1, including the default 0, counts as a room that is not
        // voice-only.
        return contact_type == CONTACT_TYPE_AUDIO;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
