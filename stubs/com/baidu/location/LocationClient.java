// Stand-in for Baidu location's client (com.baidu.location.LocationClient): hands on to Android's
// LocationManager (last known GPS/network location) and Geocoder (in Chinese, as Baidu answers), and answers on
// the main looper.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /** Starts locating; each result goes to the registered listeners on the main looper. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        locate();
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void locate() {
        final boolean useGps = option.openGps;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = find(useGps);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(location);
                    }
                });
            }
        }, "LocationClient").start();
    }

    private void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
        if (started && option.scanSpan >= 1000) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        locate();
                    }
                }
            }, option.scanSpan);
        }
    }

    private BDLocation find(boolean useGps) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        int type = BDLocation.TYPE_NONE;
        if (manager != null) {
            if (useGps) {
                // Only the providers' last known fixes are read, so a device with none yields
                // TYPE_NONE; the library's client actively positions through Baidu's service.
                fix = lastKnown(manager, LocationManager.GPS_PROVIDER);
                type = BDLocation.TYPE_GPS;
            }
            if (fix == null) {
                fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
                type = BDLocation.TYPE_NETWORK;
            }
        }
        if (fix == null) {
            return new BDLocation(BDLocation.TYPE_NONE, 0, 0, null);
        }
        return new BDLocation(type, fix.getLatitude(), fix.getLongitude(), city(fix));
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w("LocationClient", provider + ": " + e.getMessage());
            return null;
        }
    }

    private String city(Location fix) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // The city is always looked up here, whereas the library's BDLocation has a null city
            // unless the option asked for an address (setIsNeedAddress(true)).
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            return addresses.get(0).getLocality();
        } catch (IOException | IllegalArgumentException e) {
            Log.w("LocationClient", "geocoder: " + e.getMessage());
            return null;
        }
    }
}
