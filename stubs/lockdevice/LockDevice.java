// Stand-in for a door lock / parking lock as a Bluetooth peer (GATT service FFE0 for BLE locks, the streams of an
// RFCOMM socket for classic ones): it decrypts the SDK's frames with its secret, checks them and answers as a lock does.
package lockdevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.dorsario.lock.library.util.Unit8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import server.LockApi;

public class LockDevice {

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** A frame ends with 0x0B and "|}~". */
    static final String TERMINATOR = (char) 11 + "|}~";
    /** Bytes per BLE notification. */
    static final int NOTIFY_SIZE = 20;

    private final String mac;
    private final String name;
    private final int category;
    private final String secret;
    private final String chipId;
    private final int battery;
    /** Paired users: uuid (24 hex) -> address index (6 chars). */
    private final Map<String, String> users;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final ExecutorService replies = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "LockDevice");
        t.setDaemon(true);
        return t;
    });
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic writeCharacteristic;
    private final BluetoothGattCharacteristic notifyCharacteristic;
    private int authCount;
    private boolean opened;
    /** The firmware loader (LockFirmware.java): the upgrade command and the image records. */
    private final LockFirmware firmware = new LockFirmware();

    public LockDevice(String mac, String name, int category, String secret, String chipId, int battery, Map<String, String> users) {
        this.mac = mac;
        this.name = name;
        this.category = category;
        this.secret = secret;
        this.chipId = chipId;
        this.battery = battery;
        this.users = new LinkedHashMap<>(users);
        service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        writeCharacteristic = new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writeCharacteristic);
        service.addCharacteristic(notifyCharacteristic);
    }

    /** The lock seeded in /server/locks.json under this MAC. */
    @SuppressWarnings("unchecked")
    public static LockDevice seeded(String mac) {
        Map<String, Object> lock = LockApi.lock(mac);
        if (lock == null) throw new IllegalArgumentException("no seeded lock " + mac);
        Map<String, String> users = new LinkedHashMap<>();
        for (Map<String, Object> u : (List<Map<String, Object>>) lock.get("users")) {
            users.put((String) u.get("uuid"), (String) u.get("index"));
        }
        return new LockDevice(mac, (String) lock.get("name"), ((Number) lock.get("category")).intValue(),
                (String) lock.get("secret"), (String) lock.get("chipId"), ((Number) lock.get("battery")).intValue(), users);
    }

    public String getMac() { return mac; }

    public String getName() { return name; }

    public int getBattery() { return battery; }

    public LockFirmware firmware() { return firmware; }

    /** Whether a parking lock's barrier is down (open); each open command toggles it. */
    public synchronized boolean isOpened() { return opened; }

    /** The frames this lock received, decrypted (the part after char 48 as sent). */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    // ---------------------------------------------------------------- BLE

    /** The GATT service the lock offers: FFE1 takes the frames, FFE2 notifies the replies. */
    public BluetoothGattService gattService() { return service; }

    public BluetoothGattCharacteristic notifyCharacteristic() { return notifyCharacteristic; }

    /**
     * The callback to install on a phone's connection to this lock: it passes every event on to the phone's own
     * callback and, as a peripheral receives a write, hands what the phone wrote to FFE1 to the lock, whose replies
     * reach the phone as FFE2 notifications.
     */
    public BluetoothGattCallback attach(final BluetoothGatt gatt, final BluetoothGattCallback phone) {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                phone.onCharacteristicRead(g, c, value, status);
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicWrite(g, c, status);
                if (c.getUuid().equals(WRITE_UUID) && status == BluetoothGatt.GATT_SUCCESS) {
                    @SuppressWarnings("deprecation")
                    byte[] value = c.getValue();
                    receive(value, reply -> notifyPhone(gatt, phone, reply));
                }
            }
        };
    }

    @SuppressWarnings("deprecation")
    private void notifyPhone(BluetoothGatt gatt, BluetoothGattCallback phone, byte[] reply) {
        for (int i = 0; i < reply.length; i += NOTIFY_SIZE) {
            byte[] piece = new byte[Math.min(NOTIFY_SIZE, reply.length - i)];
            System.arraycopy(reply, i, piece, 0, piece.length);
            notifyCharacteristic.setValue(piece);
            phone.onCharacteristicChanged(gatt, notifyCharacteristic, piece);
        }
    }

    // ---------------------------------------------------------------- classic (SPP)

    /** Serves one RFCOMM connection: reads the phone's bytes from fromPhone, writes the replies to toPhone. */
    public void serve(final InputStream fromPhone, final OutputStream toPhone) {
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[256];
            try {
                int n;
                while ((n = fromPhone.read(buffer)) != -1) {
                    byte[] chunk = new byte[n];
                    System.arraycopy(buffer, 0, chunk, 0, n);
                    receive(chunk, reply -> {
                        try {
                            toPhone.write(reply);
                            toPhone.flush();
                        } catch (IOException e) {
                            // the phone has gone
                        }
                    });
                }
            } catch (IOException e) {
                // the phone closed the connection
            }
        }, "LockDevice-SPP " + mac);
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- the lock

    interface Replier { void send(byte[] reply); }

    private void receive(byte[] chunk, Replier replier) {
        String frame;
        synchronized (pending) {
            pending.write(chunk, 0, chunk.length);
            String text = new String(pending.toByteArray(), StandardCharsets.ISO_8859_1);
            int end = text.indexOf(TERMINATOR);
            if (end < 0) return;
            frame = text.substring(0, end);
            pending.reset();
            byte[] rest = text.substring(end + TERMINATOR.length()).getBytes(StandardCharsets.ISO_8859_1);
            pending.write(rest, 0, rest.length);
        }
        final byte[] reply = answer(frame).getBytes(StandardCharsets.ISO_8859_1);
        replies.execute(() -> replier.send(reply));
    }

    /**
     * One frame: the first 48 chars are three blocks encrypted with secret+secret+secret[0:4]. Plain text
     * "0" uuid(24) secret(6) time(10) then for an open index(6) "5" user info, for a status query secret(6) "7".
     */
    synchronized String answer(String frame) {
        String upgrade = firmware.answer(frame, secret);
        if (upgrade != null) return upgrade;
        if (frame.length() < 48) return "LOSE";
        String key = secret + secret + secret.substring(0, 4);
        String plain;
        try {
            plain = Unit8.DecryStrHex(frame.substring(0, 16), key) + Unit8.DecryStrHex(frame.substring(16, 32), key)
                    + Unit8.DecryStrHex(frame.substring(32, 48), key) + frame.substring(48);
        } catch (IllegalArgumentException e) {
            return "LOSE";
        }
        received.add(plain);
        String uuid = plain.substring(1, 25);
        if (!plain.substring(25, 31).equals(secret)) return "fails";
        switch (plain.charAt(47)) {
            case '5': {
                String index = plain.substring(41, 47);
                if (!index.equals(users.get(uuid))) return "faila";
                authCount = (authCount + 1) & 0xFF;
                if (category == 10) opened = !opened;
                String authId = users.keySet().iterator().next();
                return "05" + chipId + battery + String.format("%02X", authCount) + index.charAt(2)
                        + Integer.toHexString(category & 0xF) + authId + index.substring(3) + "PSUCC";
            }
            case '7':
                if (!users.containsKey(uuid)) return "faila";
                return "07" + (opened ? '2' : '1') + battery + "SUCC";
            default:
                return "FAILELSE";
        }
    }
}
