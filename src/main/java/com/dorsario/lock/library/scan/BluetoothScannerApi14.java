/*
 * Finds devices through classic discovery. startScan clears the map, swaps in a fresh receiver for
 * ACTION_FOUND broadcasts and starts discovery. The receiver averages the signal for known
 * addresses and adds new ones whose names pass isIgnoredName. isScanning mirrors the adapter's
 * discovery state rather than whether the receiver is registered.
 */
package com.dorsario.lock.library.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

class BluetoothScannerApi14 extends AbstractBluetoothScanner {

    private final BluetoothAdapter adapter;
    private final Context context;
    private DeviceFoundReceiver receiver;

    public BluetoothScannerApi14(Context context) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
    }

    @Override
    public void startScan() {
        super.startScan();

        // Unregisters the previous receiver first, so a restart leaves exactly one registered.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = new DeviceFoundReceiver();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(receiver, filter);
        adapter.startDiscovery();
        Log.i(TAG, "startScan");
    }

    @Override
    public void stopScan() {
        // The null check makes a second stop a no-op, since unregistering an unregistered receiver
        // throws IllegalArgumentException.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
            adapter.cancelDiscovery();
            Log.i(TAG, "stopScan success");
        }
    }

    @Override
    public boolean isScanning() {
        // Turns false when discovery ends on its own, even though the receiver stays registered,
        // so the manager's watchdog then restarts the scan.
        return adapter.isDiscovering();
    }

    @Override
    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    class DeviceFoundReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Defaults to Short.MIN_VALUE when the broadcast carries no RSSI.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                String address = device.getAddress();
                long timestamp = System.currentTimeMillis();
                // Known addresses skip the name check, since only accepted names were ever stored.
                if (devices.containsKey(address)) {
                    ScanDevice oldDevice = devices.get(address);
                    // Keeps a running average with integer division. Example: -60 and -71 give
                    // -131/2 = -65.
                    oldDevice.rssi = (oldDevice.rssi + rssi) / 2;
                    oldDevice.timestamp = timestamp;
                } else {
                    if (!isIgnoredName(device.getName())) {
                        ScanDevice e = new ScanDevice(device.getName(), address, rssi, timestamp);
                        devices.put(address, e);
                        Log.d(TAG, "[Api14] " + device.getName() + " --  " + device.toString());
                    }
                }

            }

        }
    }
}
