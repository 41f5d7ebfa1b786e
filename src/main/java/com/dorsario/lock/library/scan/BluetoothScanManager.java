/*
 * Single entry point for scanning. It picks a scanner by API level: 21 and up, 18-20, or older. A
 * background thread checks every 10 seconds and restarts the scan if it has stopped while no stop
 * was requested. scanRequested is true while scanning is stopped by the caller and false once
 * startScan has run. Other calls pass straight through to the chosen scanner.
 */
package com.dorsario.lock.library.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class BluetoothScanManager {

    private BluetoothScanner scanner;

    private static BluetoothScanManager instance;

    /**
     * Starts true, so the watchdog stays idle until startScan is called once.
     */
    private boolean scanRequested = true;
    private final Context context;

    private final ScanThread scanThread;

    /**
     * The watchdog thread starts here and loops forever.
     */
    private BluetoothScanManager(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                scanner = new BluetoothScannerApi21(context);
            } else {
                scanner = new BluetoothScannerApi18(context);
            }
        } else {
            scanner = new BluetoothScannerApi14(context);
        }
        scanThread = new ScanThread();
        scanThread.start();
    }

    /**
     * Wraps the application context, so the singleton does not hold an Activity. Only the first
     * caller's context is used.
     */
    public static BluetoothScanManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BluetoothScanManager.class) {
                if (instance == null) {
                    instance = new BluetoothScanManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private class ScanThread extends Thread {

        @Override
        public void run() {
            while (true) {
                //已经开启扫描
                boolean isScan = isScanning();
                // While a scan runs, the loop only requests a garbage collection. Otherwise it
                // restarts the scan unless a stop was requested.
                if (isScan) {
                    Runtime.getRuntime().gc();
                } else {
                    //没有发现需要扫描
                    if (!scanRequested) {
                        startScan();
                    }
                }
                try {
                    Thread.sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //开始扫描
    public void startScan() {
        // Starts when the last call was a stop, even if the scanner still reports scanning, or
        // when nothing is running. A second start during a live scan does nothing.
        if (scanRequested || !isScanning()) {
            scanRequested = false;
            scanner.startScan();
        }
    }

    //停止扫描
    public void stopSacn() {
        // Set before stopping so the watchdog does not restart the scan right away.
        scanRequested = true;
        scanner.stopScan();
        Runtime.getRuntime().gc();
    }

    public boolean isScanning() {
        return scanner.isScanning();
    }

    public List<ScanDevice> getScanDevices() {
        // Returns a copy, so callers can change the list without touching scanner state.
        return new ArrayList<>(scanner.getScanDevices());
    }

    public void removeTimeOutDevice(String address) {
        scanner.removeTimeOutDevice(address);
    }

    public void updateDeviceTimestamp(String address) {
        scanner.updateDeviceTimestamp(address);
    }

    public int getRssi(String address) {
        return scanner.getRssi(address);
    }

    public BluetoothAdapter getAdapter() {
        return scanner.getAdapter();
    }

}
