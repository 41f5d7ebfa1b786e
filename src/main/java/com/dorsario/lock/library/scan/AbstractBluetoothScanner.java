/*
 * Shared base for the version-specific scanners. It keeps found devices in a map keyed by address,
 * which subclass callbacks fill and startScan clears. It serves filtered snapshots, timestamp
 * refresh, removal and signal lookups from that map. Each subclass shown calls super.startScan
 * before starting its own scan, so results from a previous run are gone before new ones arrive.
 */
package com.dorsario.lock.library.scan;

import android.util.Log;

import com.dorsario.lock.library.TslBluetoothManager;
import com.dorsario.lock.library.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

abstract class AbstractBluetoothScanner implements BluetoothScanner {

    private long lastResultTime;
    private int resultCount;
    private long scanStartTime;

    /**
     * Keyed by device address with an initial capacity of 64. Holds only devices whose names
     * passed isIgnoredName when first seen.
     */
    protected Map<String, ScanDevice> devices = new HashMap<>(64);

    @Override
    public void startScan() {
        if (TslBluetoothManager.DEBUG_LOG())
            Log.i(TAG, "startScan");
        resultCount = 0;
        lastResultTime = 0L;
        scanStartTime = System.currentTimeMillis();
        devices.clear();
    }

    @Override
    public void stopScan() {
        if (TslBluetoothManager.DEBUG_LOG())
            Log.i(TAG, "stopScan");
    }

    @Override
    public Collection<ScanDevice> getScanDevices() {
        // Filters a copy, so names hidden by Utils.isShuoldShow stay in the map.
        ArrayList<ScanDevice> scanDevicesList = new ArrayList<>(devices.values());
        for (Iterator iter = scanDevicesList.iterator(); iter.hasNext(); ) {
            ScanDevice device = (ScanDevice) iter.next();
            if (!Utils.isShuoldShow(device.getName())) {
                iter.remove();
            }
        }
        return scanDevicesList;
    }

    @Override
    public void removeTimeOutDevice(String address) {
        devices.remove(address);
    }

    @Override
    public void updateDeviceTimestamp(String address) {
        ScanDevice device = devices.get(address);
        if (device != null) {
            device.timestamp = System.currentTimeMillis();
        }
    }

    @Override
    public int getRssi(String address) {
        ScanDevice device = devices.get(address);
        // Returns 0 for an address that is not in the map.
        return device != null ? device.getRssi() : 0;
    }

    protected boolean isIgnoredName(String name) {
        // Rejects null names, names under 11 characters, and names whose second character is 'V'.
        // Example: "AV123456789" is dropped and "AB123456789" is kept.
        return null == name || name.length() < 11 || name.charAt(1) == 'V';
    }
}
