/*
 * Scans with the API 21 LE scanner in low-latency mode with no filters, so every advertiser is
 * reported. Results update the shared device map as in the other scanners: known addresses get an
 * averaged signal, and new ones are added if their names pass isIgnoredName. The callback field
 * doubles as the scanning flag. Start, stop and onScanFailed each set or clear it.
 */
package com.dorsario.lock.library.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BluetoothScannerApi21 extends AbstractBluetoothScanner {

    private final BluetoothAdapter adapter;
    private ScanCallback callback;

    public BluetoothScannerApi21(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager.getAdapter();
    }

    @Override
    public void startScan() {
        super.startScan();
        // getBluetoothLeScanner returns null while Bluetooth is off. In that case no callback is
        // set, so isScanning stays false and the manager's watchdog retries later.
        if (adapter.getBluetoothLeScanner() != null) {
            callback = new ScanResultCallback();
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();
            adapter.getBluetoothLeScanner().startScan(null, scanSettings, callback);
        }

    }

    @Override
    public void stopScan() {
        // The callback is cleared even when the LE scanner is unavailable, so isScanning reports
        // false after any stop.
        if (adapter.getBluetoothLeScanner() != null && callback != null) {
            adapter.getBluetoothLeScanner().stopScan(callback);
            Log.i(TAG, "stopScan success");
        }
        callback = null;
    }

    @Override
    public boolean isScanning() {
        // True from a successful start request until stopScan or a scan failure.
        return callback != null;
    }

    @Override
    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    private class ScanResultCallback extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String address = device.getAddress();
            long timestamp = System.currentTimeMillis();
            int rssi = result.getRssi();

            // Known addresses skip the name check, since only accepted names were stored.
            if (devices.containsKey(address)) {
                ScanDevice oldDevice = devices.get(address);
                // Running average with integer division. Example: -70 and -80 give -75.
                oldDevice.rssi = (oldDevice.rssi + rssi) / 2;
                oldDevice.timestamp = timestamp;
            } else {
                if (!isIgnoredName(device.getName())) {
                    ScanDevice e = new ScanDevice(device.getName(), address, rssi, timestamp);
                    devices.put(address, e);
                    Log.d(TAG, "[Api21] " + device.getName() + " --  " + device.toString());
                }
            }

        }

        @Override
        public void onScanFailed(int errorCode) {
            // The failure is logged and the scan is marked as stopped.
            Log.i(TAG, "onScanFailed: " + errorCode);
            // Clears the field only if it still holds this callback, so a failure from an older
            // scan does not mark a newer one as stopped.
            if (BluetoothScannerApi21.this.callback == this) {
                BluetoothScannerApi21.this.callback = null;
            }
        }

        /**
         * Batch results arrive only when a report delay is set, which these settings never do.
         */
        @Override
        public void onBatchScanResults(List<ScanResult> results) {

        }
    }
}
