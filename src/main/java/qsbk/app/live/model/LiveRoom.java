package qsbk.app.live.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A room of the live socket: its id, the socket server's address and what the room answer adds.
 */
public class LiveRoom implements Serializable {
    public long roomID;
    public String srvIP;
    public String sys_msg;
    public Map<String, String> template;
    public RoomStatus room_status;

    public LiveRoom() {
    }

    public LiveRoom(long roomId) {
        roomID = roomId;
    }

    public static class RoomStatus implements Serializable {
        public int status;
    }

    @Override
    public String toString() {
        return "LiveRoom{" + roomID + ", " + srvIP + "}";
    }
}
