package qsbk.app.core.map;

public interface ILocationManager {
    /** Asks for a location; 0 when asked, else an error code. */
    int getLocation(ILocationCallback callback);

    void remove(ILocationCallback callback);
}
