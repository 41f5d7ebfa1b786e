package com.melvobex.android.greenland.iwork.app.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位：getInstance(context, listener) 建立定位并注册监听，startMonitor 开始、stopMonitor 停止
 */
public class LocationUtil {

    // 未得到结果前每 5 秒重新定位一次
    private static final int SCAN_SPAN = 5000;

    private static LocationUtil instance;

    private final LocationClient locationClient;

    private LocationUtil(Context context, BDLocationListener listener) {
        locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setScanSpan(SCAN_SPAN);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(listener);
    }

    /**
     * 以新的监听重新建立定位，之前的定位停止
     */
    public static synchronized LocationUtil getInstance(Context context, BDLocationListener listener) {
        if (instance != null) {
            instance.stopMonitor();
        }
        instance = new LocationUtil(context, listener);
        return instance;
    }

    public static synchronized LocationUtil getInstance() {
        return instance;
    }

    public void startMonitor() {
        locationClient.start();
    }

    public void stopMonitor() {
        locationClient.stop();
    }
}
