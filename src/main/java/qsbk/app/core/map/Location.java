/*
 * A serializable location fix with its place names and a status code.
 */
package qsbk.app.core.map;

import java.io.Serializable;

public class Location implements Serializable {
    public double latitude;
    public double longitude;
    public String province;
    public String city;
    public String district;
    public int code;
}
