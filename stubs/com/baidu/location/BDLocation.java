// Stand-in for Baidu location's result (com.baidu.location.BDLocation), filled by the stand-in
// LocationClient from Android's LocationManager and Geocoder.
package com.baidu.location;

public class BDLocation {

    /** From the GPS provider. */
    static final int TYPE_GPS = 61;
    /** No location could be had. */
    static final int TYPE_NONE = 62;
    /** From the network provider. */
    static final int TYPE_NETWORK = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String cityCode;

    BDLocation(int locType, double latitude, double longitude, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = city == null ? "" : city;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The city (locality) Android's Geocoder gives, or null. */
    public String getCity() {
        return city;
    }

    /**
     * Baidu's numeric city codes are Baidu's own table, so here the city's name stands as its code;
     * "" when no city is known.
     */
    public String getCityCode() {
        return cityCode;
    }
}
