/*
 * Bound Android service that owns one GATT connection for firmware upgrade code. Clients bind,
 * call initialize, then connect; GATT callbacks are rebroadcast as Intents with status, UUID and
 * data extras. Blocking writes set a busy flag before starting a GATT operation and spin in
 * waitIdle until a callback clears it or two seconds pass, so only one blocking operation should
 * be in flight at a time. The connection sits in a static field shared by every instance and
 * cleared by close, which unbinding also triggers.
 */
package com.dorsario.lock.library.firmware;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * BLE 连接服务（FwUpgradeHelper 的 OAD 升级用）：连接、发现服务、读写特征值，
 * 并把 GATT 事件以广播发出。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    public static final String ACTION_GATT_CONNECTED = "com.example.ti.ble.common.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.ti.ble.common.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.ti.ble.common.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_NOTIFY = "com.example.ti.ble.common.ACTION_DATA_NOTIFY";
    public static final String ACTION_DATA_WRITE = "com.example.ti.ble.common.ACTION_DATA_WRITE";
    public static final String EXTRA_STATUS = "com.example.ti.ble.common.EXTRA_STATUS";
    public static final String EXTRA_DATA = "com.example.ti.ble.common.EXTRA_DATA";
    public static final String EXTRA_UUID = "com.example.ti.ble.common.EXTRA_UUID";

    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** 阻塞写等待回调的最长时间 */
    private static final long OPERATION_TIMEOUT_MS = 2000;

    /**
     * Static, so getBtGatt reaches the connection without binding; null before connect and after
     * close.
     */
    private static BluetoothGatt btGatt;

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set by the blocking operations and cleared by write, descriptor and disconnect callbacks on
     * another thread, hence volatile.
     */
    private volatile boolean busy = false;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding always drops the connection, so a client that binds again must connect again.
        close();
        return super.onUnbind(intent);
    }

    public static BluetoothGatt getBtGatt() {
        return btGatt;
    }

    public boolean initialize() {
        // Must return true before connect; otherwise bluetoothAdapter stays null and connect
        // returns false.
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            return false;
        }
        bluetoothAdapter = manager.getAdapter();
        return bluetoothAdapter != null;
    }

    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // With autoConnect false this is a single direct attempt; a true result only means the
        // request started, and the outcome arrives later as a broadcast.
        btGatt = device.connectGatt(this, false, gattCallback);
        return btGatt != null;
    }

    public void close() {
        if (btGatt != null) {
            btGatt.close();
            btGatt = null;
        }
        busy = false;
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        return btGatt == null ? null : btGatt.getServices();
    }

    /**
     * 开关特征值通知，并写入 CCC 描述符（等待写完成）。
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (btGatt == null || !btGatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Without the descriptor only the local flag changes and no write is waited for.
        if (descriptor == null) {
            return true;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // busy is set before the write starts so a fast callback cannot clear it first and leave
        // waitIdle spinning until its timeout.
        busy = true;
        if (!btGatt.writeDescriptor(descriptor)) {
            busy = false;
            return false;
        }
        return waitIdle();
    }

    /**
     * 写特征值，等待写完成回调。
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (btGatt == null) {
            return false;
        }
        busy = true;
        if (!btGatt.writeCharacteristic(characteristic)) {
            busy = false;
            return false;
        }
        return waitIdle();
    }

    /**
     * 写一个字节；0 表示成功。
     */
    public int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte value) {
        characteristic.setValue(new byte[]{value});
        // Maps the blocking write to 0 on success and -1 on failure or timeout.
        return writeCharacteristic(characteristic) ? 0 : -1;
    }

    /**
     * 写特征值，不等待回调。
     */
    public boolean writeCharacteristicNonBlock(BluetoothGattCharacteristic characteristic) {
        // Leaves busy untouched; the completion still arrives as ACTION_DATA_WRITE and also clears
        // busy, which can end another caller's wait.
        return btGatt != null && btGatt.writeCharacteristic(characteristic);
    }

    private boolean waitIdle() {
        // Uptime is used so wall-clock changes cannot shift the 2000 ms limit; it polls every 10
        // ms, and an interrupt stops waiting early, counting as failure if still busy.
        long end = SystemClock.uptimeMillis() + OPERATION_TIMEOUT_MS;
        while (busy && SystemClock.uptimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (busy) {
            Log.w(TAG, "GATT operation timed out");
            // Cleared on timeout so the next operation starts from idle.
            busy = false;
            return false;
        }
        return true;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED).putExtra(EXTRA_STATUS, status));
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Clearing busy here ends any waitIdle loop at once instead of at its timeout.
                busy = false;
                sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED).putExtra(EXTRA_STATUS, status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED).putExtra(EXTRA_STATUS, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            sendBroadcast(new Intent(ACTION_DATA_NOTIFY)
                    .putExtra(EXTRA_UUID, characteristic.getUuid().toString())
                    .putExtra(EXTRA_DATA, characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            busy = false;
            sendBroadcast(new Intent(ACTION_DATA_WRITE)
                    .putExtra(EXTRA_UUID, characteristic.getUuid().toString())
                    .putExtra(EXTRA_STATUS, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only unblocks setCharacteristicNotification; descriptor writes send no broadcast.
            busy = false;
        }
    };
}
