/*
 * Scans with the API 18 LE callback. startScan clears the map, creates a new callback and starts
 * the scan with it, logging whether the start was accepted. Each result either averages the signal
 * of a known address or adds a new device whose name passes isIgnoredName. isScanning only
 * reflects whether a callback is held, not the logged start result.
 */
package com.dorsario.lock.library.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class BluetoothScannerApi18 extends AbstractBluetoothScanner {

    private final BluetoothAdapter adapter;
    private LeScanListener callback;

    public BluetoothScannerApi18(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager.getAdapter();
    }

    @Override
    public void startScan() {
        super.startScan();
        // A new callback per start. stopLeScan needs the same instance, which is why it is kept.
        callback = new LeScanListener();
        boolean scanning = adapter.startLeScan(callback);
        Log.i(TAG, "startLeScan: " + scanning);
    }

    @Override
    public void stopScan() {

        // The null check makes a repeated stop a no-op.
        if (callback != null) {
            adapter.stopLeScan(callback);
            callback = null;
            Log.i(TAG, "stopScan success");
        }
    }

    @Override
    public boolean isScanning() {
        return callback != null;
    }

    @Override
    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    private class LeScanListener implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            String address = device.getAddress();
            long timestamp = System.currentTimeMillis();
            // Known addresses skip the name check, since only accepted names were stored.
            if (devices.containsKey(address)) {
                ScanDevice oldDevice = devices.get(address);
                // Running average with integer division. Example: -50 and -61 give -55.
                oldDevice.rssi = (oldDevice.rssi + rssi) / 2;
                oldDevice.timestamp = timestamp;
            } else {
                if (!isIgnoredName(device.getName())) {
                    ScanDevice e = new ScanDevice(device.getName(), address, rssi, timestamp);
                    devices.put(address, e);
                    Log.d(TAG, "[Api18] " + device.getName() + " --  " + device.toString());

                }
            }

        }
    }
}
