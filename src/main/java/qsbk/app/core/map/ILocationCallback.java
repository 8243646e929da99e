package qsbk.app.core.map;

public interface ILocationCallback {
    /**
     * type 0/61/65/66/68/161 is a fix; any other type tells why there is none.
     */
    void onLocation(int type, double lat, double lon, String address, String district, String city);
}
