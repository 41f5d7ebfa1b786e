/*
 * Drives an over-the-air firmware upgrade of one Bluetooth LE device through a bound
 * BluetoothLeService. onCreate registers a receiver for the service's GATT broadcasts, and
 * onResume binds the service, which connects to deviceAddress. After discovery the receiver picks
 * out the image-info, block, data and notify characteristics and writes the connection data. A
 * notify containing "SUCC" triggers an image-info query, and the reply fills deviceHeader and
 * calls onUpgradeReady. The caller then calls startProgramming, and each block-index notify from
 * the device makes sendBlock push the next 16 bytes of the image and report progress.
 */
package com.dorsario.lock.library.firmware;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.dorsario.lock.library.TslBluetoothManager;
import com.dorsario.lock.library.util.Conversion;
import com.dorsario.lock.library.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shared state: the receiver callbacks and startProgramming all read and write the characteristic
 * fields, programming, progInfo and the two headers, so startProgramming is only usable after
 * discovery has set charsReady and the characteristics.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FwUpgradeHelper {

    public FwUpgradeHelper(String deviceAddress,FwUpgradeHelperCallBack callBack) {
        this.deviceAddress =deviceAddress;
        this.callback=callBack;
    }

    private BluetoothLeService bleService;
    private Activity activity;
    private final String deviceAddress;

    // Characteristics
    private BluetoothGattCharacteristic imageInfoChar = null;
    private BluetoothGattCharacteristic blockChar = null;
    private BluetoothGattCharacteristic dataChar = null;
    private BluetoothGattCharacteristic notifyChar = null;


    // Fw Update Image
    private final byte[] imageBuffer = new byte[256 * 1024];
    /**
     * Holds one block frame: a 2-byte block index followed by 16 image bytes, 18 bytes in all.
     */
    private final byte[] blockBuffer = new byte[2 + 16];
    /**
     * imageHeader describes the file loaded from disk, and deviceHeader describes what the device
     * reported in its image-info notify.
     */
    private ImgHdr imageHeader = new ImgHdr();
    private ImgHdr deviceHeader = new ImgHdr();
    // Fw Update Progress
    private Timer progressTimer = null;
    private ProgInfo progInfo = new ProgInfo();
    private TimerTask timerTask = null;
    /**
     * charsReady becomes true only when both services expose the expected number of
     * characteristics, and programming gates sendBlock so that stray block notifies are ignored
     * outside an upgrade.
     */
    private boolean charsReady = false;
    private boolean programming = false;

    // Fw Update Image File
    Map<String, File> imageFiles = new HashMap<String, File>();


    // Life cycle
    public void onCreate(Activity activity) {
        this.activity = activity;


        // Keeps the screen on for the whole upgrade. onDestroy clears the flag again.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // For Gatt
        gattIntentFilter = new IntentFilter();
        gattIntentFilter.addAction("com.example.ti.ble.common.ACTION_GATT_CONNECTED");
        gattIntentFilter.addAction("com.example.ti.ble.common.ACTION_GATT_DISCONNECTED");
        gattIntentFilter.addAction("com.example.ti.ble.common.ACTION_GATT_SERVICES_DISCOVERED");
        gattIntentFilter.addAction("com.example.ti.ble.common.ACTION_DATA_NOTIFY");
        gattIntentFilter.addAction("com.example.ti.ble.common.ACTION_DATA_WRITE");
        gattIntentFilter.addAction("com.example.ti.ble.common.ACTION_DATA_READ");
        receiver = new GattUpdateReceiver();
        // The receiver must be registered before onResume binds the service, or the first
        // connection broadcasts would be missed.
        activity.registerReceiver(receiver, gattIntentFilter);


    }

    public void onDestroy() {

        if (timerTask != null) {
            timerTask.cancel();
        }
        progressTimer = null;

        // onDestroy uses activity, so it must run after onCreate and before any second onDestroy,
        // since activity is set to null at the end.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        if (serviceConnection!=null){
            activity.unbindService(serviceConnection);
            serviceConnection=null;
        }

        activity = null;
    }

    public void onResume() {
        // Binds only once. A later onResume with a live service does nothing, and
        // onServiceDisconnected resets bleService so the next onResume binds again.
        if(bleService==null){
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    bleService = ((BluetoothLeService.LocalBinder) service).getService();
                    // Connection is attempted even when initialize fails; the toast is the only
                    // signal.
                    if (!bleService.initialize()) {
                        Toast.makeText(activity, "Unable to initialize BluetoothLeService", Toast.LENGTH_SHORT).show();
                    }

                    // Perform connection
                    bleService.connect(deviceAddress);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    bleService = null;
                    Log.w("FwUpgradeHelper", "onServiceDisconnected");
                }
            };
            Intent bindIntent = new Intent(activity, BluetoothLeService.class);
            activity.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

    }
    private BluetoothGattService fwService = null;
    private BluetoothGattService oadService = null;
    private List<BluetoothGattCharacteristic> fwCharacteristics;
    private List<BluetoothGattCharacteristic> oadCharacteristics;
    private IntentFilter gattIntentFilter;
    private GattUpdateReceiver receiver;
    private ServiceConnection serviceConnection;

    public void startProgramming() {
        // Chooses the file opposite to the device's current image. A device version with the low
        // bit set (reported as 'B') gets file "A", and one with the bit clear gets file "B".
        String filename = (deviceHeader.version & 0x01) == 0x01 ? "A" : "B";
        if (!loadImage(filename)) {
            return;
        }

        Log.i("FwUpgradeHelper", "Programming started" + "\n");

        // Must be true before the device starts answering, because block notifies arriving while
        // programming is false are dropped.
        programming = true;

        // Send image notify to target
        byte[] img = new byte[2 + 2 + 4 + 4];
        img[0] = Conversion.loUint16(imageHeader.version);
        img[1] = Conversion.hiUint16(imageHeader.version);
        img[2] = Conversion.loUint16(imageHeader.length);
        img[3] = Conversion.hiUint16(imageHeader.length);
        System.arraycopy(imageHeader.imageId, 0, img, 4, 4);
        imageInfoChar.setValue(img);
        bleService.writeCharacteristic(imageInfoChar);

        // The block counters are reset after the write is queued, and blockCount is derived from
        // the new imageHeader.length.
        progInfo.reset();

    }


    /**
     * Writes 0 and then 1 to the image-info characteristic. The loop repeats while either write
     * returns non-zero, up to 5 attempts. The device's reply arrives later as an image-info
     * notify.
     */
    private void queryTargetImageInfo() {
        int retry = 0;
        int ret = 1;

        while (ret != 0 && retry < 5) {
            ++retry;
            ret = bleService.writeCharacteristic(imageInfoChar, (byte) 0);
            if (ret == 0)
                ret = bleService.writeCharacteristic(imageInfoChar, (byte) 1);
        }
        Log.i("FwUpgradeHelper", "getTargetImageInfo " + retry);
    }

    private void sendDataStrings(){

        List<String> dataList=splitUpgradeData();

        for (String s:
             dataList) {
            try {
                // Spaces out the no-response writes by 20 ms each; this blocks the thread that
                // delivered the discovery broadcast.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            byte[] bytes =s.getBytes();

            dataChar.setValue(bytes);
            bleService.writeCharacteristic(dataChar);
        }
    }

    private List<String> splitUpgradeData() {
        String connectionData= Utils.getUpgradAutoLockData(activity,deviceAddress,false);
        Log.i("FwUpgradeHelper", "Conn Parameter: "+connectionData);
        // Appends a fixed four-character terminator so the device can find the end of the data
        // across chunks.
        String str=String.valueOf((char)0x0B)+"|}~";
        connectionData+=str;
        List<String> resultList=new ArrayList<>();
        int num=0;
        // Ceiling division into 17-character chunks. For example, 35 characters gives 35 % 17 = 1,
        // so num = 3 and the chunks are [0,17), [17,34) and [34,35). A length of 34 gives exactly
        // 2 full chunks.
        if (connectionData.length()%17==0){
            num=connectionData.length()/17;
        }else{
            num=connectionData.length()/17+1;
        }


        for (int i = 0; i <num; i++) {
            // The last chunk takes whatever remains, which may be shorter than 17.
            if((i+1)==num){
                resultList.add(connectionData.substring(i*17,connectionData.length()));
            }else{
                resultList.add(connectionData.substring(i*17,i*17+17));
            }

        }
        return resultList;
    }

    /**
     * Dispatches the service's broadcasts by action string and drives every step of the upgrade
     * after the service is bound.
     */
    class GattUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.example.ti.ble.common.ACTION_GATT_CONNECTED".equals(action)) {
                int status = intent.getIntExtra("com.example.ti.ble.common.EXTRA_STATUS",
                        BluetoothGatt.GATT_FAILURE);
                // Service discovery is requested only on a successful connect status; the default
                // when the extra is absent is failure.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothLeService.getBtGatt().discoverServices();
                }

            } else if ("com.example.ti.ble.common.ACTION_GATT_DISCONNECTED"
                    .equals(action)) {
                // Any disconnect aborts programming and immediately reconnects, which leads to
                // rediscovery and resending the data strings.
                programming = false;

                bleService.close();
                // Perform connection
                bleService.connect(deviceAddress);

            } else if ("com.example.ti.ble.common.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                // Here the default for a missing status is success, unlike the connect case.
                int status = intent.getIntExtra("com.example.ti.ble.common.EXTRA_STATUS",
                        BluetoothGatt.GATT_SUCCESS);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // getting the FW Update services
                    List<BluetoothGattService> gattServices = bleService.getSupportedGattServices();
                    BluetoothGattService gattService;
                    for (int i = 0; i < gattServices.size(); i++) {
                        gattService = gattServices.get(i);
                        // Services are matched by exact lowercase UUID string. A later match
                        // overwrites an earlier one, and services found in an earlier discovery
                        // stay set if absent now.
                        if ("f000ffc0-0451-4000-b000-000000000000".equals(gattService.getUuid().toString())) {
                            fwService = gattService;
                        } else if ("000018f0-0000-1000-8000-00805f9b34fb".equals(gattService.getUuid().toString())) {
                            oadService = gattService;
                        }
                    }

                    if (fwService != null)
                        fwCharacteristics = fwService.getCharacteristics();
                    if (oadService != null)
                        oadCharacteristics = oadService.getCharacteristics();

                    charsReady = false;
                    // The fw service must have exactly 2 characteristics and the other service at
                    // least 3. Otherwise no characteristics are assigned and nothing is sent.
                    if (fwCharacteristics != null && oadCharacteristics != null
                            && fwCharacteristics.size() == 2 && oadCharacteristics.size() >= 3) {
                        charsReady = true;
                    }

                    if (charsReady) {
                        // Roles are assigned purely by list position: fw[0] is image info, fw[1]
                        // is block, oad[0] is notify and oad[1] is data.
                        imageInfoChar = fwCharacteristics.get(0);
                        blockChar = fwCharacteristics.get(1);
                        notifyChar = oadCharacteristics.get(0);
                        dataChar = oadCharacteristics.get(1);
                        blockChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        bleService.setCharacteristicNotification(blockChar, true);
                        bleService.setCharacteristicNotification(imageInfoChar, true);
                        bleService.setCharacteristicNotification(notifyChar, true);
                        dataChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        sendDataStrings();
                    }
                }
            } else if ("com.example.ti.ble.common.ACTION_DATA_NOTIFY".equals(action)) {
                byte[] value =
                        intent.getByteArrayExtra("com.example.ti.ble.common.EXTRA_DATA");
                String uuid =
                        intent.getStringExtra("com.example.ti.ble.common.EXTRA_UUID");
                // Notifies without data or UUID are ignored.
                if (value == null || uuid == null) {
                    return;
                }

                if (TslBluetoothManager.DEBUG_LOG()){
                    Log.d("FwUpgradeHelper",uuid + ", " + Conversion.BytetohexString(value, value.length)+", "+new String(value));
                }

                // The UUID comparisons dereference the characteristic fields, so they rely on
                // discovery having assigned them first.
                if (uuid.equals(imageInfoChar.getUuid().toString())) {
                    // A device image-info notify needs at least 4 bytes: version in bytes 0–1 and
                    // length in bytes 2–3, low byte first.
                    if (value.length < 4) {
                        return;
                    }
                    deviceHeader.version = Conversion.buildUint16(value[1], value[0]);
                    deviceHeader.imgType = ((deviceHeader.version & 0x01) == 0x01) ? 'B' : 'A';
                    deviceHeader.length = Conversion.buildUint16(value[3], value[2]);
                    Log.i("FwUpgradeHelper", "device ImgHdr: " + deviceHeader);
                    callback.onUpgradeReady();

                } else if (uuid.equals(blockChar.getUuid().toString())) {      // Response back from target
                    if (programming && value.length >= 2) {
                        // The device names the block it wants, low byte first. For example,
                        // value[0]=0x05 and value[1]=0x01 gives 0x0105 = 261. The masks stop sign
                        // extension of negative bytes.
                        int blockIndex=( (value[1] << 8) & 0xff00) +( value[0] & 0xff);

                        sendBlock(blockIndex);
                    }
                }
                else if(uuid.equals(notifyChar.getUuid().toString())){
                    String dataStr=new String(value);
                    // Only a payload containing "SUCC" moves on to the image-info query; any other
                    // text on this characteristic is ignored.
                    if(dataStr.contains("SUCC")){
                        queryTargetImageInfo();
                    }
                }
            } else if ("com.example.ti.ble.common.ACTION_DATA_WRITE".equals(action)) {
                int status = intent.getIntExtra("com.example.ti.ble.common.EXTRA_STATUS",
                        BluetoothGatt.GATT_SUCCESS);
                // Only failed writes are surfaced, as a toast; successful write confirmations are
                // not used.
                if (status != BluetoothGatt.GATT_SUCCESS)
                    Toast.makeText(context, "GATT error: status=" + status, Toast.LENGTH_SHORT).show();

            } else {
                if (TslBluetoothManager.DEBUG_LOG()) Log.w("FwUpgradeHelper", "Unknown action: " + action);
            }
        }
    }

    private void sendBlock(int blockIndex) {
        // Guards keep the requested index inside blockCount and the 16-byte read inside
        // imageBuffer. An index at or past blockCount, or a finished transfer, sends nothing.
        if (programming && progInfo.blockIndex < progInfo.blockCount
                && blockIndex >= 0 && blockIndex < progInfo.blockCount
                && progInfo.offset >= 0 && progInfo.offset + 16 <= imageBuffer.length) {
            programming = true;

            // Send block
            progInfo.blockIndex = (short) blockIndex;
            blockBuffer[0] = Conversion.loUint16(progInfo.blockIndex);
            blockBuffer[1] = Conversion.hiUint16(progInfo.blockIndex);
            System.arraycopy(imageBuffer, progInfo.offset, blockBuffer, 2, 16);
            blockChar.setValue(blockBuffer);
            if (TslBluetoothManager.DEBUG_LOG()) Log.d("FwUpgradeHelper",String.format("TX Block %02x%02x", blockBuffer[1], blockBuffer[0]));
            // The counters and progress move only when the non-blocking write is accepted. A
            // refused write leaves them unchanged until the device asks again.
            if (bleService.writeCharacteristicNonBlock(blockChar)) {
                progInfo.blockIndex++;
                progInfo.offset += 16;
                // Integer percentage. For example, 100 of 400 blocks gives 25. It is computed in
                // int, so the short fields cannot overflow the product.
                final int progress = progInfo.blockIndex * 100 / progInfo.blockCount;

                if (TslBluetoothManager.DEBUG_LOG()) Log.d("FwUpgradeHelper",progress+"");

                // Progress is posted only every 100th block, to limit UI-thread callbacks; the
                // final block always reports 100 below.
                if (progInfo.blockIndex % 100 == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgressChanged(progress);
                        }
                    });

                }
                // Success is reported once, when the counter reaches blockCount exactly. The guard
                // above then blocks further sends.
                if (progInfo.blockIndex == progInfo.blockCount)
                {
                    activity.runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            callback.onProgressChanged(100);
                            callback.onUpgradeSuccess();
                        }
                    });
                }
            }
        }
    }


    /**
     * Looks up "A" or "B" among the .bin files found under the app's files directory in
     * upgrade/fw/ble and reads up to 256 KiB of it into imageBuffer. It returns false when the
     * file is missing or cannot be opened or read.
     */
    private boolean loadImage(String filename) {
        try {
            scanImageFiles(new File(activity.getFilesDir(), "upgrade/fw/ble/"));
            File imgFile = this.imageFiles.get(filename);
            if (imgFile == null) {
                Log.w("FwUpgradeHelper", "File not found: " + filename + "\n");
                return false;
            }
            InputStream inputStream = new FileInputStream(imgFile);
            // A single read call. Bytes past what it returns keep their earlier contents.
            inputStream.read(imageBuffer, 0, imageBuffer.length);
            inputStream.close();
        } catch (IOException e) {
            Log.w("FwUpgradeHelper", "File open failed: " + filename + "\n");
            return false;
        }

        // Header fields sit at fixed offsets: version in bytes 4–5, length in bytes 6–7 (low byte
        // first, passed high byte first), and imageId in bytes 8–11.
        imageHeader.version = Conversion.buildUint16( imageBuffer[5],imageBuffer[4]);
        imageHeader.length = Conversion.buildUint16( imageBuffer[7],imageBuffer[6]);
        imageHeader.imgType = ((imageHeader.version & 0x0001) == 0x0001) ? 'B' : 'A';
        System.arraycopy(imageBuffer, 4 + 4, imageHeader.imageId, 0, 4);

        Log.i("FwUpgradeHelper", "file ImgHdr: " + imageHeader);

        return true;
    }

    /**
     * Tracks the transfer: offset is the next byte to send from imageBuffer, blockIndex counts
     * sent blocks, and blockCount is the target. spare is reset but never read here.
     */
    private class ProgInfo {
        int offset = 0;
        short blockIndex = 0;
        short blockCount = 0;
        int spare = 0;

        void reset() {
            this.offset = 0;
            this.blockIndex = 0;
            this.spare = 0;
            // blockCount is imageHeader.length / 4. For example, a length of 1024 gives 256 blocks
            // of 16 bytes, which is 4096 bytes. The result is cast to short.
            this.blockCount = (short) (imageHeader.length / 4);
        }
    }


    /**
     * Shared shape for the file header and the device header. imageId is filled only for the file
     * header.
     */
    private class ImgHdr {
        short version;
        short length;
        Character imgType;
        byte[] imageId = new byte[4];

        @Override
        public String toString() {
            // Prints only length and imgType; version and imageId are left out.
            return "ImgHdr{" +
                    "len=" + length +
                    ", imgType=" + imgType +
                    '}';
        }
    }

    /**
     * Recurses into subdirectories. A name must start with A or B, have at least one more
     * character, and end in .bin. When several match, the last one visited wins, which depends on
     * listFiles order.
     */
    void scanImageFiles(File path) {
        File[] files = path.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isDirectory()) {
                scanImageFiles(f);
            } else {
                // A name such as "A.bin" does not match, because ".+" needs at least one character
                // between the prefix letter and ".bin".
                if (f.getName().matches("A.+\\.bin$")) {
                    imageFiles.put("A", f);
                } else if (f.getName().matches("B.+\\.bin$")) {
                    imageFiles.put("B", f);
                }
            }
        }
    }


    /**
     * onUpgradeReady comes on the receiver's thread after the device header is read. The progress
     * and success calls from sendBlock are posted to the UI thread.
     */
    public interface FwUpgradeHelperCallBack{
        void onUpgradeReady();
        void onProgressChanged(int progress);
        void onUpgradeSuccess();
    }

    private final FwUpgradeHelperCallBack callback;

}
