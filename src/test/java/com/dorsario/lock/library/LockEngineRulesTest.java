package com.dorsario.lock.library;

import static com.dorsario.lock.library.LockRig.DOOR_LOCK;
import static com.dorsario.lock.library.LockRig.PARKING_LOCK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.dorsario.lock.library.domain.TerminusCipherToKeyEntity;
import com.dorsario.lock.library.remote.RequestCallBack;
import com.dorsario.lock.library.remote.bean.HouseBean;
import com.dorsario.lock.library.remote.bean.KeyBean;
import com.dorsario.lock.library.remote.bean.LockAuth;
import com.dorsario.lock.library.remote.bean.VillageBean;
import com.dorsario.lock.library.remote.db.KeysDB;
import com.dorsario.lock.library.util.Utils;
import com.melvobex.android.greenland.iwork.app.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import lockdevice.LockDevice;
import server.AppServer;
import server.LockApi;

/** The rules the keys and the Bluetooth engine rest on, with the server's keys and the stand-in locks. */
@RunWith(RobolectricTestRunner.class)
public class LockEngineRulesTest {

    private Application app;
    /** The server's keys by lock MAC, as Lock/List sent them. */
    private final Map<String, LockAuth> serverKeys = new HashMap<>();

    @Before
    public void setUp() {
        app = LockRig.phone();
        AppServer.reset();
        String token = TestSupport.login("13800000001", "123456").getTtoken();
        AtomicReference<List<VillageBean>> villages = new AtomicReference<>();
        TerminusSDK.getInstance(app).login(token, new RequestCallBack<ArrayList<VillageBean>>() {
            @Override
            public void onSuccess(ArrayList<VillageBean> data) {
                villages.set(data);
            }

            @Override
            public void onFailed(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        TestSupport.waitUntil(() -> villages.get() != null);
        for (VillageBean v : villages.get()) {
            for (HouseBean h : v.houses) {
                for (LockAuth k : h.keys) {
                    serverKeys.put(Utils.resolveRemoteCipher(k.cipher).getmLockAddress(), k);
                }
            }
        }
    }

    /** A key's cipher, as the phone stores it, decodes to its lock: MAC, the user's uuid and index, the lock's secret. */
    @Test
    public void aStoredCipherDecodesToItsLock() {
        assertEquals(2, serverKeys.size());
        for (String mac : new String[]{DOOR_LOCK, PARKING_LOCK}) {
            KeyBean key = storedKey(mac);
            TerminusCipherToKeyEntity decoded = Utils.resolveRemoteCipher(key.cipher);
            Map<String, Object> lock = LockApi.lock(mac);
            @SuppressWarnings("unchecked")
            Map<String, Object> user = ((List<Map<String, Object>>) lock.get("users")).get(0);
            assertEquals(mac, decoded.getmLockAddress());
            assertEquals(user.get("uuid"), decoded.getmPairAddress());
            assertEquals(lock.get("secret"), decoded.getmPassword());
            assertEquals(user.get("index"), decoded.getmAddressIndex());
        }
        // the door key (type 101) came in the server's other layout and is kept re-encoded; the parking key as sent
        assertNotEquals(serverKeys.get(DOOR_LOCK).cipher, storedKey(DOOR_LOCK).cipher);
        assertEquals(serverKeys.get(PARKING_LOCK).cipher, storedKey(PARKING_LOCK).cipher);
    }

    /** While an open of a lock runs, another for it is refused (100002) until the first ends or is cancelled. */
    @Test
    public void anOpenWhileOneRunsIsRefused() {
        TslBluetoothManager engine = TslBluetoothManager.getInstance(app);
        String cipher = storedKey(DOOR_LOCK).cipher;

        // the lock is not in range yet: the first open is still connecting when the second comes
        Result connecting = new Result();
        engine.openRemoteDoor(cipher, "TSL_SDK", connecting);
        assertTrue(engine.isOpening(DOOR_LOCK));
        Result meanwhile = new Result();
        engine.openRemoteDoor(cipher, "TSL_SDK", meanwhile);
        assertEquals("fail 100002", meanwhile.now());
        engine.cancel(DOOR_LOCK);
        assertFalse(engine.isOpening(DOOR_LOCK));

        // cancelled, it answers nothing and no longer holds the lock back (the repeat within 3 s: DoorLockJobsTest)
        LockDevice lock = LockDevice.seeded(DOOR_LOCK);
        LockRig.inRangeOverBle(lock);
        Result opened = new Result();
        engine.openRemoteDoor(cipher, "TSL_SDK", opened);
        assertEquals("success", opened.await());
        assertEquals(1, lock.received().size());
        assertTrue(connecting.answers.isEmpty());
    }

    /** A lock out of range: two connection attempts of 5 s each, then 110001; the failed open is logged and uploaded too. */
    @Test
    public void aLockOutOfRangeTimesOut() {
        long start = System.currentTimeMillis();
        Result result = new Result();
        TslBluetoothManager.getInstance(app).openRemoteDoor(storedKey(DOOR_LOCK).cipher, "TSL_SDK", result);
        assertEquals("fail 110001", result.await());
        assertTrue(System.currentTimeMillis() - start >= 2 * TslBluetoothManager.CONNECT_TIMEOUT);
        assertEquals(2, shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(DOOR_LOCK)).getBluetoothGatts().size());
        assertEquals("连接超时", Response.getErrorDescription(110001));

        assertTrue(LockRig.runReportService());
        TestSupport.waitUntil(() -> !AppServer.table("lockLogs").isEmpty());
        assertEquals(110001, ((Number) AppServer.table("lockLogs").get(0).get("Result")).intValue());
    }

    /** What the engine refuses before any radio work: a bad cipher, a bad MAC, a key this phone never paired, Bluetooth off. */
    @Test
    public void unusableKeysAreRefusedAtOnce() {
        TslBluetoothManager engine = TslBluetoothManager.getInstance(app);
        String cipher = storedKey(DOOR_LOCK).cipher;

        Result shortCipher = new Result();
        engine.openRemoteDoor(cipher.substring(1), "TSL_SDK", shortCipher);
        assertEquals("fail 7002", shortCipher.now());
        Result spacedCipher = new Result();
        engine.getGarateStatusWithCipher(" " + cipher.substring(1), spacedCipher);
        assertEquals("fail 7002", spacedCipher.now());
        Result badMac = new Result();
        engine.openDoor("34:81:F4:5A:10", "TSL_SDK", badMac);
        assertEquals("fail 7001", badMac.now());
        Result notPaired = new Result();
        engine.openDoor(DOOR_LOCK, "TSL_SDK", notPaired);
        assertEquals("fail 7003", notPaired.now());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Result off = new Result();
        engine.openRemoteDoor(cipher, "TSL_SDK", off);
        assertEquals("fail 8001", off.now());

        assertFalse(LockRig.runReportService());
    }

    private KeyBean storedKey(String mac) {
        for (KeyBean k : KeysDB.getInstance(app).getKeys()) {
            if (mac.equals(k.mac)) {
                return k;
            }
        }
        throw new AssertionError("no key for " + mac);
    }

    /** What the engine answered: "success" or "fail CODE". */
    private static final class Result implements CallBack {
        private final List<String> answers = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(Response response) {
            answers.add("success");
        }

        @Override
        public void onFail(int code) {
            answers.add("fail " + code);
        }

        String await() {
            TestSupport.waitUntil(() -> !answers.isEmpty());
            assertEquals(1, answers.size());
            return answers.get(0);
        }

        /** The answer given before the call returned. */
        String now() {
            assertEquals(1, answers.size());
            return answers.get(0);
        }
    }
}
