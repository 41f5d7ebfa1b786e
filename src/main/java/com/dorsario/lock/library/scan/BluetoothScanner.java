/*
 * Contract shared by the version-specific scanners that BluetoothScanManager drives. It covers
 * start and stop, a snapshot of found devices, per-address timestamp refresh, removal, signal
 * lookup, and the adapter in use.
 */
package com.dorsario.lock.library.scan;

import android.bluetooth.BluetoothAdapter;

import java.util.Collection;

public interface BluetoothScanner {

    /**
     * Log tag shared by every implementation.
     */
    String TAG = "BluetoothScanner";

    int BLE_SCAN_TIME = 3 * 1000;

    //开启扫描
    void startScan();

    //停止扫描
    void stopScan();

    //返回扫描设备集合
    Collection<ScanDevice> getScanDevices();

    boolean isScanning();

    BluetoothAdapter getAdapter();

    void removeTimeOutDevice(String address);

    void updateDeviceTimestamp(String address);

    int getRssi(String address);

}
