/*
 * Runs lock commands over Bluetooth, at most one at a time per lock mac. Public entry points check
 * the adapter, address and key or cipher, build a LockSession and pass it to start. start
 * registers the session in sessions under that map's lock and runs exchange on the thread pool.
 * exchange connects through a GattTransport or SppTransport, writes the request chunks and polls
 * for reply data until the response is complete or time runs out. finish then clears the
 * registration, updates stored keys, reports open-door logs and calls back at most once, with no
 * callback for cancelled sessions.
 */
package com.dorsario.lock.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dorsario.lock.library.db.TerminusKeysDB;
import com.dorsario.lock.library.domain.DBKeyLogBean;
import com.dorsario.lock.library.domain.KeyLogBean;
import com.dorsario.lock.library.report.LockLogReportAdapterFactory;
import com.dorsario.lock.library.report.ReportManager;
import com.dorsario.lock.library.request.PairedAddressRequest;
import com.dorsario.lock.library.request.PairedSevenRequest;
import com.dorsario.lock.library.request.SetterValueRequest;
import com.dorsario.lock.library.request.SevenRequest;
import com.dorsario.lock.library.response.GarateStatusResponse;
import com.dorsario.lock.library.response.OpenLockResponse;
import com.dorsario.lock.library.response.OpenRemoteDoorResponse;
import com.dorsario.lock.library.response.PairLockResponse;
import com.dorsario.lock.library.util.GsonFactory;
import com.dorsario.lock.library.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙开锁引擎（单例）。每个门锁（mac）同一时间只有一个 LockSession：
 * 按 Utils.isBLEDevice 选择 BLE（GATT）或经典蓝牙（SPP）连接请求的目标地址，逐块发送 request.iterator()，
 * 收集门锁的应答直到 Response.checkResponse 认为完整，解析后回调 CallBack（可能在任意线程）。
 * 开门操作结束后生成 KeyLogBean，交给 ReportManager 保存并上传。
 */
public class TslBluetoothManager {

    private static final String TAG = "TslBluetoothManager";

    private static final boolean DEBUG = false;

    /** 单次连接（含服务发现）的超时 */
    static final long CONNECT_TIMEOUT = 5 * 1000;
    /** 连接失败后的尝试次数 */
    static final int CONNECT_ATTEMPTS = 2;
    /** 发送完成后等待门锁应答的超时 */
    static final long RESPONSE_TIMEOUT = 5 * 1000;
    /** 同一把锁开门成功后再次开门的最短间隔 */
    static final long REPEAT_INTERVAL = 3 * 1000;

    /**
     * Longest single wait inside the read and event loops, so cancellation and deadlines are
     * noticed within about 50 ms.
     */
    private static final long POLL_INTERVAL = 50;

    /**
     * Internal result for cancelled sessions; finish turns it into no callback and a
     * RESULT_CANCELED log, so no Response error code passed through finish may equal -1.
     */
    private static final int CODE_CANCELED = -1;

    /**
     * Created lazily under the class lock by getInstance; one instance serves every lock.
     */
    private static TslBluetoothManager instance;

    private final Context context;
    /**
     * Active sessions keyed by lock mac; every read and write of this map and of lastSuccessTime
     * happens while holding this map's monitor.
     */
    private final Map<String, LockSession> sessions = new HashMap<>();
    /**
     * Time of the last successful open-door per mac, used to refuse repeats within
     * REPEAT_INTERVAL; entries are overwritten but never removed.
     */
    private final Map<String, Long> lastSuccessTime = new HashMap<>();
    /**
     * Each exchange runs on its own pool thread and blocks there through connect attempts and the
     * response wait.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static boolean DEBUG_LOG() {
        return DEBUG;
    }

    public static synchronized TslBluetoothManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton never holds on to an Activity
            // passed in by a caller.
            instance = new TslBluetoothManager(context.getApplicationContext());
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private TslBluetoothManager(Context context) {
        this.context = context;
        // Registers how DBKeyLogBean records are reported, which finish relies on when it hands
        // open-door logs to ReportManager.
        ReportManager.getInstance(context).registerAdapter(DBKeyLogBean.class, new LockLogReportAdapterFactory(context));
    }

    /**
     * @param mac 门锁 mac（带冒号）
     * @return 该门锁是否有正在进行的操作
     */
    public boolean isOpening(String mac) {
        synchronized (sessions) {
            // True from start's registration until finish or cancel removes the entry, so it
            // covers connecting, sending and waiting.
            return mac != null && sessions.containsKey(mac);
        }
    }

    /**
     * 用本地配对的钥匙（TerminusKeysDB）开门
     */
    public void openDoor(String mac, String userTag, CallBack callBack) {
        // A null key means localKey has already called onFail, so this method only returns.
        PairLockResponse key = localKey(mac, callBack);
        if (key == null) {
            return;
        }
        SetterValueRequest request = new SetterValueRequest(mac, Utils.getInfo(context, userTag));
        request.setUUID(key.getUUID());
        request.setSecret(key.getSecret());
        request.setExtra(key.getMacAddressIndex());
        start(new LockSession(mac, request, new OpenLockResponse(mac), callBack));
    }

    /**
     * 用服务器下发的钥匙（64 位 cipher）开门
     */
    public void openRemoteDoor(String cipher, String userTag, CallBack callBack) {
        // The checks stop at the first failure, so the callback gets a single onFail.
        if (!checkBluetooth(callBack) || !checkCipher(cipher, callBack)) {
            return;
        }
        PairedAddressRequest request;
        // The constructor parses the cipher; content it rejects with IllegalArgumentException is
        // reported with the same error as a wrong length.
        try {
            request = new PairedAddressRequest(cipher, Utils.getInfo(context, userTag));
        } catch (IllegalArgumentException e) {
            callBack.onFail(Response.ERROR_REMOTE_PASSWORD_FORMAT);
            return;
        }
        // The lock address comes from the parsed cipher rather than from the caller, so it is
        // validated here before a session is created.
        String mac = request.getLockMacAddress();
        if (checkAddress(mac, callBack)) {
            start(new LockSession(mac, request, new OpenRemoteDoorResponse(mac), callBack));
        }
    }

    /**
     * 读取地锁开关状态（本地钥匙），成功时回调 GarateStatusResponse
     */
    public void getGarateStatusWithAddress(String mac, CallBack callBack) {
        PairLockResponse key = localKey(mac, callBack);
        if (key == null) {
            return;
        }
        SevenRequest request = new SevenRequest(mac);
        request.setUUID(key.getUUID());
        request.setSecret(key.getSecret());
        start(new LockSession(mac, request, new GarateStatusResponse(mac), callBack));
    }

    /**
     * 读取地锁开关状态（服务器钥匙），成功时回调 GarateStatusResponse
     */
    public void getGarateStatusWithCipher(String cipher, CallBack callBack) {
        if (!checkBluetooth(callBack) || !checkCipher(cipher, callBack)) {
            return;
        }
        PairedSevenRequest request;
        try {
            request = new PairedSevenRequest(cipher);
        } catch (IllegalArgumentException e) {
            callBack.onFail(Response.ERROR_REMOTE_PASSWORD_FORMAT);
            return;
        }
        String mac = request.getLockMacAddress();
        if (checkAddress(mac, callBack)) {
            start(new LockSession(mac, request, new GarateStatusResponse(mac), callBack));
        }
    }

    /**
     * 取消该门锁正在进行的操作，之后不再回调；没有进行中的操作时什么也不做
     */
    public void cancel(String mac) {
        LockSession session;
        synchronized (sessions) {
            // Removing the entry first frees the mac for a new operation at once; finish later
            // compares identity, so it will not remove a newer session registered under the same
            // mac.
            session = mac == null ? null : sessions.remove(mac);
        }
        if (session != null) {
            // Closing the live transport makes a blocked connect, read or event wait throw, so the
            // worker exits without waiting out its timeout.
            session.cancel();
        }
    }

    private PairLockResponse localKey(String mac, CallBack callBack) {
        if (!checkBluetooth(callBack) || !checkAddress(mac, callBack)) {
            return null;
        }
        PairLockResponse key = TerminusKeysDB.getInstance(context).getKeyBean(mac);
        if (key == null) {
            callBack.onFail(Response.ERROR_KEY_NOT_IN_DABABASE);
        }
        return key;
    }

    private boolean checkBluetooth(CallBack callBack) {
        // getDefaultAdapter is null on a device without Bluetooth; that and a disabled adapter
        // both give ERROR_BLUETOOTH_IS_NOT_ENABLED.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            callBack.onFail(Response.ERROR_BLUETOOTH_IS_NOT_ENABLED);
            return false;
        }
        return true;
    }

    private boolean checkAddress(String mac, CallBack callBack) {
        // checkBluetoothAddress accepts only the colon-separated upper-case form, for example
        // 00:11:22:AA:BB:CC; lower-case hex digits fail here.
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            callBack.onFail(Response.ERROR_DEVICE_ADDRESS_ILLEGAL);
            return false;
        }
        return true;
    }

    private boolean checkCipher(String cipher, CallBack callBack) {
        // Only the length is checked here (64 characters); bad content surfaces when the request
        // constructor parses it.
        if (cipher == null || cipher.length() != 64) {
            callBack.onFail(Response.ERROR_REMOTE_PASSWORD_FORMAT);
            return false;
        }
        return true;
    }

    private void start(final LockSession session) {
        String mac = session.getLockMacAddress();
        String target = session.getRequest().getTargetAddress();
        // A BLE target is refused before registration when the OS is below API 18 or lacks the BLE
        // feature; the test uses the request's target address, while the session is keyed by its
        // mac.
        if (Utils.isBLEDevice(context, target) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
                || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))) {
            session.getCallBack().onFail(Response.ERROR_NOT_SUPPORT_BLE);
            return;
        }
        int refused = 0;
        // Deciding and registering under one lock keeps two concurrent calls for the same mac from
        // both registering; the refusal callback is invoked after the lock is released.
        synchronized (sessions) {
            Long last = lastSuccessTime.get(mac);
            // Only open-door requests are throttled: a success recorded at 10000 ms refuses an
            // open at 12000 ms (2000 < 3000) with ERROR_OPENED but allows one at 13000 ms. This
            // check runs before the busy check, so it wins when both apply.
            if (session.isOpenDoor() && last != null && System.currentTimeMillis() - last < REPEAT_INTERVAL) {
                refused = Response.ERROR_OPENED;
            } else if (sessions.containsKey(mac)) {
                refused = Response.ERROR_OPENING;
            } else {
                sessions.put(mac, session);
            }
        }
        // Zero means accepted, so this relies on ERROR_OPENED and ERROR_OPENING being nonzero.
        if (refused != 0) {
            session.getCallBack().onFail(refused);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // finish runs on the same pool thread after exchange returns, so callbacks arrive
                // on a worker thread, not the caller's.
                finish(session, exchange(session));
            }
        });
    }

    private void finish(LockSession session, int code) {
        String mac = session.getLockMacAddress();
        synchronized (sessions) {
            // Removes only if the map still holds this exact session; after a cancel, a new
            // session for the same mac may already be registered and must stay.
            if (sessions.get(mac) == session) {
                sessions.remove(mac);
            }
            if (code == 0 && session.isOpenDoor()) {
                lastSuccessTime.put(mac, System.currentTimeMillis());
            }
        }
        if (DEBUG) {
            Log.i(TAG, mac + " " + session.getRequest().getRequestId() + " finished: " + code);
        }
        // Cancellation overrides whatever exchange returned, even success, so a cancelled caller
        // gets no callback and the key update below is skipped.
        if (session.isCancelled()) {
            code = CODE_CANCELED;
        }
        Response response = session.getResponse();
        // After a successful exchange the returned auth id is written back into the local key
        // table; PairLockResponse instances and responses without an auth id are left out.
        if (code == 0 && response instanceof OpenLockResponse && !(response instanceof PairLockResponse)
                && ((OpenLockResponse) response).getAuthId() != null) {
            TerminusKeysDB.getInstance(context).updateKeyBean((OpenLockResponse) response);
        }
        if (session.isOpenDoor()) {
            // Log result: 0 becomes RESULT_OPEN_SUCCESS, CODE_CANCELED becomes RESULT_CANCELED,
            // and any other code, such as ERROR_WAIT_TIMEOUT, is stored as the code itself.
            int result = code == 0 ? KeyLogBean.RESULT_OPEN_SUCCESS
                    : code == CODE_CANCELED ? KeyLogBean.RESULT_CANCELED : code;
            KeyLogBean log = new KeyLogBean(context, session).setResult(result);
            // The log is serialized to JSON and wrapped with its createTime and result so
            // ReportManager can save and upload it.
            ReportManager.getInstance(context).report(
                    new DBKeyLogBean(log.createTime, log.result, GsonFactory.getDefault().toJson(log)));
        }
        if (code == 0) {
            session.getCallBack().onSuccess(response);
        } else if (code != CODE_CANCELED) {
            session.getCallBack().onFail(code);
        }
    }

    /**
     * 连接、发送、收取应答并解析
     *
     * @return 0 成功，CODE_CANCELED 已取消，其余为 Response 中的错误码
     */
    private int exchange(LockSession session) {
        String target = session.getRequest().getTargetAddress();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(target);
        // The same test start used to reject unsupported BLE, so the transport kind matches what
        // was checked there.
        boolean ble = Utils.isBLEDevice(context, target);

        Transport transport = null;
        // At most CONNECT_ATTEMPTS fresh transports are tried, each with its own CONNECT_TIMEOUT,
        // so an unreachable lock takes about 2 × 5000 ms before ERROR_CONN_TIMEOUT.
        for (int attempt = 0; attempt < CONNECT_ATTEMPTS && transport == null; attempt++) {
            if (session.isCancelled()) {
                return CODE_CANCELED;
            }
            Transport candidate = ble ? new GattTransport(context, device) : new SppTransport(adapter, device);
            // The transport is published before connect so a cancel during the blocking connect
            // can close it and make connect throw.
            session.setTransport(candidate);
            try {
                candidate.connect(CONNECT_TIMEOUT);
                transport = candidate;
            } catch (IOException e) {
                // Closed here even if a cancel already closed it, which also releases anything
                // connect created after that earlier close, such as a GATT handle.
                candidate.close();
                if (DEBUG) {
                    Log.w(TAG, "connect " + target + " failed (attempt " + (attempt + 1) + "): " + e.getMessage());
                }
            }
        }
        // Checked again because a cancel during the last attempt makes connect fail, and that must
        // be reported as cancellation, not as a connection timeout.
        if (session.isCancelled()) {
            return CODE_CANCELED;
        }
        if (transport == null) {
            return Response.ERROR_CONN_TIMEOUT;
        }

        try {
            // Every chunk is written before any waiting; a failed write goes straight to the
            // IOException path.
            Iterator<byte[]> chunks = session.getRequest().iterator();
            while (chunks.hasNext()) {
                transport.write(chunks.next());
            }
            // The deadline starts after the last chunk is written, so slow writes do not eat into
            // RESPONSE_TIMEOUT.
            long deadline = System.currentTimeMillis() + RESPONSE_TIMEOUT;
            boolean complete = false;
            while (!complete) {
                if (session.isCancelled()) {
                    return CODE_CANCELED;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return Response.ERROR_WAIT_TIMEOUT;
                }
                // Waits at most POLL_INTERVAL per round so cancel and the deadline are rechecked;
                // with 30 ms left, for example, the wait is 30 ms.
                byte[] data = transport.read(Math.min(left, POLL_INTERVAL));
                if (data != null) {
                    // Bytes are decoded with the platform default charset; the chunk that
                    // completes the reply ends the loop.
                    complete = session.append(new String(data));
                }
            }
            session.parseReply();
            Response response = session.getResponse();
            // A complete but unsuccessful reply yields the response's own error code.
            return response.isSuccess() ? 0 : response.getErrCode();
        } catch (IOException e) {
            if (DEBUG) {
                Log.w(TAG, "exchange with " + target + " failed: " + e.getMessage());
            }
            // A transport closed by cancel throws here, so cancellation is told apart from other
            // I/O errors, which all map to ERROR_WAIT_TIMEOUT.
            return session.isCancelled() ? CODE_CANCELED : Response.ERROR_WAIT_TIMEOUT;
        } finally {
            // Runs on every exit after a successful connect, including cancel and timeout returns,
            // so the connection is always released.
            transport.close();
        }
    }

    /**
     * 与门锁之间的一条蓝牙连接
     */
    interface Transport {
        /**
         * Blocks until the link is ready or timeout ms pass; throws IOException on failure,
         * timeout or a close from another thread.
         */
        void connect(long timeout) throws IOException;

        void write(byte[] chunk) throws IOException;

        /**
         * @return 收到的数据，timeout 内没有数据时为 null
         */
        byte[] read(long timeout) throws IOException;

        /**
         * Called from other threads and possibly more than once, by cancel, setTransport and
         * exchange.
         */
        void close();
    }

    /**
     * BLE：服务 FFE0 中可写的特征值发送、可通知的特征值接收
     */
    static final class GattTransport extends BluetoothGattCallback implements Transport {

        static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
        /**
         * Descriptor written to switch on notifications or indications for the receiving
         * characteristic.
         */
        static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

        /**
         * Callbacks queue these as {type, status} pairs, which await consumes.
         */
        private static final int EVENT_CONNECTED = 1;
        private static final int EVENT_DISCONNECTED = 2;
        private static final int EVENT_SERVICES_DISCOVERED = 3;
        private static final int EVENT_DESCRIPTOR_WRITE = 4;
        private static final int EVENT_CHARACTERISTIC_WRITE = 5;

        private final Context context;
        private final BluetoothDevice device;
        /**
         * GATT callbacks run on a Binder thread; these queues hand events and notified data to the
         * worker thread blocked in await or read.
         */
        private final BlockingQueue<int[]> events = new LinkedBlockingQueue<>();
        private final BlockingQueue<byte[]> incoming = new LinkedBlockingQueue<>();
        private volatile boolean closed;
        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic writer;

        GattTransport(Context context, BluetoothDevice device) {
            this.context = context;
            this.device = device;
        }

        @Override
        @SuppressWarnings("deprecation")
        public void connect(long timeout) throws IOException {
            // One deadline covers connecting, service discovery and the descriptor write, so the
            // whole setup fits in timeout.
            long deadline = System.currentTimeMillis() + timeout;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later the LE transport is requested explicitly, so a dual-mode
                // device is not reached over classic Bluetooth.
                gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(context, false, this);
            }
            if (gatt == null) {
                throw new IOException("connectGatt failed");
            }
            await(EVENT_CONNECTED, deadline);
            if (!gatt.discoverServices()) {
                throw new IOException("discoverServices failed");
            }
            await(EVENT_SERVICES_DISCOVERED, deadline);
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service == null) {
                throw new IOException("service " + SERVICE_UUID + " not found");
            }
            BluetoothGattCharacteristic notifier = null;
            // Takes the first writable characteristic and the first notifying or indicating one;
            // both can be the same characteristic.
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int properties = characteristic.getProperties();
                if (writer == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    writer = characteristic;
                }
                if (notifier == null && (properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                    notifier = characteristic;
                }
            }
            if (writer == null || notifier == null) {
                throw new IOException("no write/notify characteristic");
            }
            if (!gatt.setCharacteristicNotification(notifier, true)) {
                throw new IOException("setCharacteristicNotification failed");
            }
            BluetoothGattDescriptor config = notifier.getDescriptor(CLIENT_CONFIG_UUID);
            // Without the descriptor only local notification is enabled and no write is awaited.
            if (config != null) {
                // Notifications are chosen when supported, indications otherwise.
                config.setValue((notifier.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                if (!gatt.writeDescriptor(config)) {
                    throw new IOException("writeDescriptor failed");
                }
                await(EVENT_DESCRIPTOR_WRITE, deadline);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void write(byte[] chunk) throws IOException {
            writer.setValue(chunk);
            // Acknowledged writes are used when the characteristic supports them,
            // write-without-response otherwise.
            writer.setWriteType((writer.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                    ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            if (!gatt.writeCharacteristic(writer)) {
                throw new IOException("writeCharacteristic failed");
            }
            // Each chunk waits up to CONNECT_TIMEOUT for its write callback before the next is
            // sent, since GATT runs one operation at a time.
            await(EVENT_CHARACTERISTIC_WRITE, System.currentTimeMillis() + CONNECT_TIMEOUT);
        }

        @Override
        public byte[] read(long timeout) throws IOException {
            if (closed) {
                throw new IOException("closed");
            }
            try {
                // Null after the timeout with no notification, which exchange treats as keep
                // waiting.
                return incoming.poll(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new IOException("interrupted");
            }
        }

        @Override
        public void close() {
            // Setting the flag first makes a running await or the next read throw within one poll
            // interval.
            closed = true;
            BluetoothGatt current = gatt;
            if (current != null) {
                current.disconnect();
                current.close();
            }
        }

        /**
         * Waits in rounds of at most POLL_INTERVAL so closed and the deadline are rechecked;
         * events of other types are dropped, a disconnect aborts at once, and a matching event
         * with a non-success status fails.
         */
        private void await(int type, long deadline) throws IOException {
            while (true) {
                if (closed) {
                    throw new IOException("closed");
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IOException("timeout waiting for event " + type);
                }
                int[] event;
                try {
                    event = events.poll(Math.min(left, POLL_INTERVAL), TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    throw new IOException("interrupted");
                }
                if (event == null) {
                    continue;
                }
                if (event[0] == EVENT_DISCONNECTED) {
                    throw new IOException("disconnected, status " + event[1]);
                }
                if (event[0] == type) {
                    if (event[1] != BluetoothGatt.GATT_SUCCESS) {
                        throw new IOException("event " + type + " failed, status " + event[1]);
                    }
                    return;
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A connection report with a failed status is queued as a disconnect, so await fails
            // at once instead of waiting out the deadline.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                events.offer(new int[]{EVENT_CONNECTED, status});
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                events.offer(new int[]{EVENT_DISCONNECTED, status});
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            events.offer(new int[]{EVENT_SERVICES_DISCOVERED, status});
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            events.offer(new int[]{EVENT_DESCRIPTOR_WRITE, status});
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            events.offer(new int[]{EVENT_CHARACTERISTIC_WRITE, status});
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value != null) {
                // Copied so later changes to the characteristic's array do not alter data already
                // queued.
                incoming.offer(value.clone());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            incoming.offer(value.clone());
        }
    }

    /**
     * 经典蓝牙：SPP（RFCOMM）串口
     */
    static final class SppTransport implements Transport {

        static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

        /**
         * One daemon timer thread, shared by all SPP connect timeouts, that does not keep the
         * process alive.
         */
        private static final Timer WATCHDOG = new Timer("TslSppConnectWatchdog", true);

        private final BluetoothAdapter adapter;
        private final BluetoothDevice device;
        private volatile boolean closed;
        private BluetoothSocket socket;
        private InputStream in;
        private OutputStream out;

        SppTransport(BluetoothAdapter adapter, BluetoothDevice device) {
            this.adapter = adapter;
            this.device = device;
        }

        @Override
        public void connect(long timeout) throws IOException {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // A running discovery scan slows RFCOMM connections, so it is stopped first.
            adapter.cancelDiscovery();
            // socket.connect has no timeout of its own; if this task fires first it closes the
            // socket, the blocking connect throws, and closed marks the attempt as timed out.
            TimerTask expire = new TimerTask() {
                @Override
                public void run() {
                    close();
                }
            };
            WATCHDOG.schedule(expire, timeout);
            try {
                socket.connect();
            } finally {
                // Cancelled whatever happens, so a socket that connected in time is not closed
                // later.
                expire.cancel();
            }
            // Covers a watchdog or cancel close that lands just as connect returns normally.
            if (closed) {
                throw new IOException("connect timeout");
            }
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        @Override
        public void write(byte[] chunk) throws IOException {
            out.write(chunk);
            out.flush();
        }

        @Override
        public byte[] read(long timeout) throws IOException {
            // Polls available every 10 ms until the deadline; the do-while makes at least one
            // check even when timeout is zero or less.
            long deadline = System.currentTimeMillis() + timeout;
            do {
                if (closed) {
                    throw new IOException("closed");
                }
                int available = in.available();
                if (available > 0) {
                    byte[] buffer = new byte[available];
                    // read may return fewer bytes than available reported, so only the first n are
                    // copied; 8 available and 5 read gives a 5-byte array.
                    int n = in.read(buffer);
                    if (n < 0) {
                        throw new IOException("end of stream");
                    }
                    byte[] data = new byte[n];
                    System.arraycopy(buffer, 0, data, 0, n);
                    return data;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IOException("interrupted");
                }
            } while (System.currentTimeMillis() < deadline);
            return null;
        }

        @Override
        public void close() {
            // Set before the socket is closed, so a read or connect in progress sees it once the
            // socket close makes it return.
            closed = true;
            BluetoothSocket current = socket;
            if (current != null) {
                try {
                    current.close();
                } catch (IOException e) {
                    // 已经断开
                }
            }
        }
    }
}
