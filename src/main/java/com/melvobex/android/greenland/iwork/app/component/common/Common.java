/*
 * Shared string keys: a location update action name and the latitude and longitude keys.
 */
package com.melvobex.android.greenland.iwork.app.component.common;

/**
 * 定义常用常数变量
 */
public class Common {
    // 更新位置action
    public static final String LOCATION_ACTION = "locationAction";

    public static final String LATITUDE = "latitude";

    public static final String LONGITUDE = "longitude";

}
