package com.dorsario.lock.library;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorsario.lock.library.db.KeyReportDB;
import com.dorsario.lock.library.db.TerminusKeysDB;
import com.dorsario.lock.library.remote.db.KeysDB;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.report.ReportManager;
import com.dorsario.lock.library.report.ReportService;
import com.dorsario.lock.library.scan.BluetoothScanManager;
import com.dorsario.lock.library.util.NetworkUtils;
import com.melvobex.android.greenland.iwork.app.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import lockdevice.LockDevice;
import server.LockApi;

/**
 * The phone and the locks around it for the lock tests: Bluetooth on, the stand-in locks in range (BLE through
 * Robolectric's GATT, classic through its RFCOMM socket), and the report service run as Android would run it.
 */
public final class LockRig {

    public static final String DOOR_LOCK = "34:81:F4:5A:10:01";
    public static final String DOOR_LOCK_NAME = "MAMC_5A1001";
    public static final String PARKING_LOCK = "8C:DE:52:3B:20:07";
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /** The media players made since phone(): the open-door panel plays the door sound on success. */
    private static final List<ShadowMediaPlayer> players = new ArrayList<>();

    private LockRig() {
    }

    /**
     * A phone as the lock SDK meets it in a new process: Bluetooth on with an address, BLE supported, the door
     * sound playable, and the SDK's process-wide singletons not yet made (a test's Application is new, the
     * singletons of an earlier test would still hold that test's Application, databases and sessions).
     */
    public static Application phone() {
        for (Class<?> c : new Class<?>[]{TerminusSDK.class, TslBluetoothManager.class, KeysDB.class, TerminusKeysDB.class,
                KeyReportDB.class, ReportManager.class, BluetoothScanManager.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(NetworkUtils.class, "sCM", null);
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress("5C:0A:5B:12:34:56");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        String sound = "android.resource://" + app.getPackageName() + "/" + com.dorsario.lock.tslui.R.raw.opendoor;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(800, 0));
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        TestSupport.startServer();
        return app;
    }

    /** What the SDK's pairing with the seeded lock `mac` leaves in TerminusKeysDB: a key named as the lock. */
    @SuppressWarnings("unchecked")
    public static void pairedOnThePhone(String mac) {
        Map<String, Object> seeded = LockApi.lock(mac);
        Map<String, Object> user = ((List<Map<String, Object>>) seeded.get("users")).get(0);
        String uuid = (String) user.get("uuid");
        String index = (String) user.get("index");
        PairLockResponse key = new PairLockResponse(mac);
        key.setChipId((String) seeded.get("chipId"));
        key.setAuthId(uuid);
        key.setUUID(uuid);
        key.setBatteryLife(((Number) seeded.get("battery")).intValue());
        key.setLockCategory(String.valueOf(seeded.get("category")));
        key.setSecret((String) seeded.get("secret"));
        key.setMacAddressIndex(index.charAt(2) + index.substring(3));
        key.setLockType("000");
        TerminusKeysDB.getInstance(RuntimeEnvironment.getApplication()).insertKeyBean((String) seeded.get("name"), key);
    }

    /** How many times the door sound was played (the panel makes a player for each play). */
    public static int doorSoundsPlayed() {
        String sound = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/"
                + com.dorsario.lock.tslui.R.raw.opendoor;
        int n = 0;
        for (ShadowMediaPlayer p : players) {
            if (DataSource.toDataSource(sound).equals(p.getDataSource())) {
                n++;
            }
        }
        return n;
    }

    /** The lock advertises nearby: the LE scanner reports it to whoever scans. */
    public static void nearby(String mac, String name, int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos()));
    }

    /** A BLE lock in range: a phone's GATT connection to its address reaches the lock. */
    public static void inRangeOverBle(LockDevice lock) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lock.getMac());
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            sg.setGattCallback(lock.attach(gatt, sg.getGattCallback()));
            sg.addDiscoverableService(lock.gattService());
            sg.allowCharacteristicNotification(lock.notifyCharacteristic());
            sg.notifyConnection(lock.getMac());
        });
    }

    /** A classic lock in range: it serves the RFCOMM socket the phone gets for its address. */
    public static void inRangeOverSpp(LockDevice lock) throws IOException {
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lock.getMac())
                .createRfcommSocketToServiceRecord(SPP_UUID);
        lock.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
    }

    /** Runs the service the SDK started for the log, as Android would; returns false when none was started. */
    public static boolean runReportService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started == null) {
            return false;
        }
        Robolectric.buildService(ReportService.class, started).create().startCommand(0, 1);
        return true;
    }

    /** Runs the main looper with its clock moving (posted, delayed and layout work) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Every text shown in a view and its children, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static String text(View root, int id) {
        TextView view = root.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    private static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
