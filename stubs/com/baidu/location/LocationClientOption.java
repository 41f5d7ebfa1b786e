// Stand-in for Baidu location's options (com.baidu.location.LocationClientOption).
package com.baidu.location;

public class LocationClientOption {

    boolean openGps;
    int scanSpan;

    /** Whether the GPS provider is asked first (otherwise only the network provider). */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Repeat interval in ms while started; below 1000 the client locates once per start(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
