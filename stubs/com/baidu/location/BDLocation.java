// Stand-in for Baidu location's result (com.baidu.location.BDLocation), filled by the stand-in
// LocationClient from Android's LocationManager and Geocoder.
package com.baidu.location;

import java.util.HashMap;
import java.util.Map;

public class BDLocation {

    /** Baidu's numeric city codes of the cities the stand-in resolves, by name without 市. */
    private static final Map<String, String> CITY_CODES = new HashMap<String, String>();

    static {
        CITY_CODES.put("北京", "131");
        CITY_CODES.put("上海", "289");
        CITY_CODES.put("天津", "332");
        CITY_CODES.put("重庆", "132");
        CITY_CODES.put("南京", "315");
        CITY_CODES.put("杭州", "179");
        CITY_CODES.put("成都", "75");
        CITY_CODES.put("广州", "257");
        CITY_CODES.put("深圳", "340");
        CITY_CODES.put("武汉", "218");
    }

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
        // The coordinates are Android's raw WGS-84 fix, whereas the library's BDLocation gives
        // Baidu's converted coordinates (GCJ-02 or BD-09).
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        // Only the cities in CITY_CODES get a code here; the library's BDLocation carries whatever
        // code Baidu's server returns.
        String code = city == null ? null : CITY_CODES.get(city.replaceFirst("市$", ""));
        this.cityCode = code == null ? "" : code;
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

    /** Baidu's numeric code of the city (上海市: "289"); "" when the city is unknown or not in the table. */
    public String getCityCode() {
        return cityCode;
    }
}
