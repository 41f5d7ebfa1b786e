/*
 * Updates a lock's firmware over classic Bluetooth and shows the progress. onCreate loads the
 * pairing record named by the intent extra, resolves the lock device, and picks the code and data
 * files from local storage, copying them from assets on first start. A click parses the files on a
 * worker thread, whose result message starts UpgradeThread to connect and send the frames.
 * UpgradeConnectUtils and both worker threads report through one main-thread handler, which
 * ignores every message while upgrading is false. The worker threads and the handler share
 * upgradeState, the frame lists and the progress counters.
 */
package com.dorsario.lock.sample.firmware;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsario.lock.library.R;
import com.dorsario.lock.library.TslBluetoothManager;
import com.dorsario.lock.library.db.TerminusKeysDB;
import com.dorsario.lock.library.firmware.ClassicFwUtils;
import com.dorsario.lock.library.firmware.TerminusFirmwareBean;
import com.dorsario.lock.library.firmware.UpgradeConnectUtils;
import com.dorsario.lock.library.response.PairLockResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClassicFmUpdateActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra holding the key under which TerminusKeysDB stores the lock's pairing record.
     */
    public static String EXTRA_KEY = "extra.key";

    // UI
    private TextView progressView;
    private TextView versionNameView;
    private TextView updateLogView;
    private Button submitButton;

    /**
     * Receives the handler in onCreate and reports progress and outcomes through it.
     * getBTDataDataFinish is called on each failure or success outcome and in onDestroy.
     */
    private UpgradeConnectUtils upgradeConnectUtils;

    // bluetooth
    private PairLockResponse pairResponse;
    /**
     * Resolved from the MAC address in the pairing record, so no scan is needed before connecting.
     */
    private BluetoothDevice lockDevice;

    /**
     * Filled from firmwareBean when message 8001 is handled. UpgradeThread sends copies of these
     * lists, each without its last entry.
     */
    private List<String> epList = null;
    private List<String> codeList = null;
    private TerminusFirmwareBean firmwareBean = null;
    /**
     * Number of frames actually sent: both list sizes minus 2, one dropped entry per list. With 10
     * ep and 40 code entries it is 48.
     */
    private float maxProgress = 0;
    private float curProgress = 0;

    /**
     * upgradeState stays stateStart while UpgradeThread should keep trying to connect.
     * stateRunning or -1 ends that loop.
     */
    private final int stateError = 2;
    private final int stateStart = 0;
    private final int stateRunning = 1;

    private int upgradeState = stateStart;
    /**
     * Count of failed connect attempts, reset to 0 by prepareUpgradeData, on success and when the
     * retry limit is hit.
     */
    private int retryCount = 0;
    /**
     * Both paths are set only by loadLocalFirmware. codeFilePath stays null unless a file name
     * contains "code" or "CODE".
     */
    private String dataFilePath;
    private String codeFilePath;
    private String epCode = "";
    /**
     * True from a click until a failure or success message. While it is true the back key asks for
     * confirmation, and while it is false the handler drops every message.
     */
    private boolean upgrading = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);

        // The pairing record is read before the UI is built, because the lock category decides
        // which views are shown.
        String key = getIntent().getStringExtra(EXTRA_KEY);
        TerminusKeysDB terminusKeysDB = TerminusKeysDB.getInstance(this);
        this.pairResponse = terminusKeysDB.getKeyBean(key);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        this.lockDevice = adapter.getRemoteDevice(pairResponse.getLockMacAddress());

        // UI init
        this.progressView = (TextView) findViewById(R.id.firmware_update_tv_progress);
        this.versionNameView = (TextView) findViewById(R.id.firmware_update_tv_version_name);
        this.updateLogView = (TextView) findViewById(R.id.firmware_update_tv_update_log);
        this.submitButton = (Button) findViewById(R.id.firmware_update_btn_submit);
        this.submitButton.setOnClickListener(this);
        this.submitButton.setEnabled(true);
        // Category 0 also picks the device-not-found toast when every pack fails.
        if (pairResponse.getLockCategory() == 0) {
            findViewById(R.id.firmware_update_tv_specification).setVisibility(View.VISIBLE);
        }
        this.upgradeConnectUtils = new UpgradeConnectUtils();

        // The handler must be set before any upgrade starts, or the utility's progress and result
        // messages would have nowhere to go.
        this.upgradeConnectUtils.setHandler(handler);
        loadLocalFirmware();
    }

    /**
     * The back key is routed to onBackPressed only during an upgrade, so the confirmation dialog
     * cannot be skipped.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && upgrading) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming calls finish, and onDestroy then stops the connection and the UpgradeThread loop.
     */
    public void onBackPressed() {
        if (upgrading) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ClassicFmUpdateActivity.this);
            builder.setCancelable(true).setTitle("提示");
            builder.setMessage("退出后升级会中断");

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ClassicFmUpdateActivity.this.finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            finish();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button takes the same path as the back key.
            case android.R.id.home:

                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * File parsing runs off the main thread. Setting upgrading after start is enough, because the
     * handler runs on this main thread and cannot handle the worker's message until onClick
     * returns.
     */
    public void onClick(View view) {
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            this.submitButton.setText(R.string.firmware_btn_getting);
            this.submitButton.setEnabled(false);
            showLoading(getString(R.string.firmware_hint_getting));
            new Thread(
                    new Runnable() {
                        public void run() {
                            prepareUpgradeData();
                        }
                    }).start();
            this.upgrading = true;
        } else {
            showToast("请先打开蓝牙");
        }
    }

    /**
     * A Handler built with no looper binds to the thread that creates it. Here that is the
     * activity's main thread, so every UI change below runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (upgrading) {
                if (TslBluetoothManager.DEBUG_LOG()) {
                    Log.d("fwdebug", "msg.what:" + msg.what);
                }
                switch (msg.what) {
                    case 1:
                        // A connection was made, so the button stays disabled while frames are
                        // sent.
                        submitButton.setEnabled(false);
                        break;
                    case 251:
                        dismissLoading();
                        break;
                    case 253:
                        dismissLoading();
                        submitButton.setEnabled(true);
                        submitButton.setText(R.string.firmware_btn_retry);
                        showToast(R.string.firmware_hint_error_data);
                        upgrading = false;
                        break;
                    case 255: {
                        // UpgradeThread posts this after three failed connect attempts. The
                        // connection is released before the UI offers a retry.
                        upgradeConnectUtils.getBTDataDataFinish();
                        dismissLoading();
                        submitButton.setEnabled(true);
                        submitButton.setText(R.string.firmware_btn_retry);
                        showToast(R.string.firmware_hint_error_connect);
                        upgrading = false;
                        break;
                    }
                    case UpgradeConnectUtils.SUCC_EEPROM_ALL_PACK_SUCC: {
                        upgradeConnectUtils.getBTDataDataFinish();
                        dismissLoading();
                        submitButton.setEnabled(true);
                        submitButton.setText(R.string.firmware_btn_update_success);
                        upgrading = false;
                        // The dialog's only button closes the activity, which leads into
                        // onDestroy.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ClassicFmUpdateActivity.this);
                        builder.setMessage(R.string.firmware_lock_update_success_specification);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });

                        builder.create().show();
                        break;
                    }
                    case UpgradeConnectUtils.ERROR_ALL_PACK_FAIL:
                        // -1 ends the UpgradeThread loop if it is still trying. maxProgress is
                        // rebuilt from the current lists the same way as for message 8001.
                        upgradeState = -1;
                        upgradeConnectUtils.getBTDataDataFinish();
                        dismissLoading();
                        submitButton.setEnabled(true);
                        submitButton.setText(R.string.firmware_btn_retry);
                        upgrading = false;
                        maxProgress = (epList != null) ? epList.size() : 0;
                        maxProgress += (codeList != null) ? codeList.size() : 0;
                        maxProgress -= 2;
                        if (pairResponse.getLockCategory() == 0) {
                            showToast(R.string.firmware_device_not_found);
                        } else {
                            showToast(R.string.firmware_hint_connect_out_time_title);
                        }
                        break;
                    case UpgradeConnectUtils.ERROR_EEPROM_ALL_PACK_FAIL:
                        upgradeConnectUtils.getBTDataDataFinish();
                        dismissLoading();
                        submitButton.setEnabled(true);
                        submitButton.setText(R.string.firmware_btn_retry);
                        showToast(R.string.firmware_hint_failed_eeprom);
                        upgrading = false;
                        break;
                    case UpgradeConnectUtils.ERROR_CODE_ALL_PACK_FAIL:
                        upgradeConnectUtils.getBTDataDataFinish();
                        dismissLoading();
                        submitButton.setEnabled(true);
                        submitButton.setText(R.string.firmware_btn_retry);
                        showToast(R.string.firmware_hint_failed_code);
                        upgrading = false;
                        break;
                    case 9001: {
                        // msg.obj carries the count of ep frames sent as text, e.g. "12" shows 25
                        // when maxProgress is 48.
                        int num = Integer.valueOf(msg.obj.toString());
                        updateProgress(num);
                        if (num == ((epList != null) ? epList.size() : 0)) {

                        }
                        break;
                    }
                    case 9002: {
                        // Code-frame progress continues after the ep frames sent, which are all
                        // but the last ep entry. This line reads epList.size() before any null check.
                        int num = Integer.valueOf(msg.obj.toString()) + epList.size() - 1;
                        int total = (epList != null) ? epList.size() : 0;
                        total += (codeList != null) ? codeList.size() : 0;
                        total -= 1;
                        updateProgress(num);
                        break;
                    }
                    // Posted by prepareUpgradeData once the data is parsed. The lists are taken
                    // from firmwareBean here on the main thread, before UpgradeThread reads them.
                    case 8001: {
                        dismissLoading();
                        if (firmwareBean == null) {
                            showToast(R.string.firmware_hint_error_data);
                        } else {
                            epCode = firmwareBean.getEpCodeStr();
                            epList = firmwareBean.getEppList();
                            codeList = firmwareBean.getCodeList();
                            int frameLen = 0;
                            frameLen += (epList != null) ? epList.size() : 0;
                            frameLen += (codeList != null) ? codeList.size() : 0;
                            // Subtracting 2 matches the one entry that UpgradeThread drops from
                            // each list. With one ep and one code entry frameLen is 0, and the
                            // data is rejected.
                            frameLen -= 2;
                            if (frameLen > 0) {
                                maxProgress = frameLen;
                                submitButton.setText(R.string.firmware_btn_updating);
                                showLoading(getString(R.string.firmware_hint_validate_data));
                                submitButton.setEnabled(false);
                                upgradeState = stateStart;
                                // upgradeState is reset to stateStart before the thread starts, so
                                // its loop runs at least once.
                                new Thread(new UpgradeThread()).start();
                            } else {
                                showToast(R.string.firmware_hint_error_data);
                            }
                        }
                        break;
                    }
                    case 8002: {
                        submitButton.setText(R.string.firmware_btn_retry);
                        submitButton.setEnabled(true);
                        dismissLoading();
                        showToast(R.string.firmware_hint_error_no_zip);
                        upgrading = false;
                        break;
                    }

                    case 8006: {
                        submitButton.setText(R.string.firmware_btn_retry);
                        submitButton.setEnabled(true);
                        dismissLoading();
                        showToast(R.string.firmware_device_not_found);
                        upgrading = false;
                        break;
                    }
                }
            }
        }
    };

    /**
     * The percentage is truncated toward zero: 47 of 48 frames shows 97, not 98.
     */
    private void updateProgress(float num) {
        curProgress = num;
        float p = curProgress / maxProgress * 100;
        if (TslBluetoothManager.DEBUG_LOG()) {
            Log.w(getClass().getName(), "curProgress: " + curProgress + " / maxProgress :" + maxProgress + "   -- " + p);
        }
        progressView.setText("" + (int) p);
    }

    private void loadLocalFirmware() {
        // mkdirs returns true only when it creates the folder, so assets are copied only when the
        // folder did not exist yet.
        File path = new File(getFilesDir(), "upgrade/fw/classic/");
        // On the first start the folder is made and filled with the images the sample ships in its assets.
        if (path.mkdirs()) {
            new AssetsCopyTOSDcard(this).AssetToSD("upgrade/fw/classic", path.getPath());
        }
        List<String> fileList = ClassicFwUtils.getLocalFirmwareFiles(path);
        if ((fileList == null) || (fileList.size() <= 0)) {
            showToast("文件异常");
        } else if (fileList.size() == 2) {
            File fa = new File(fileList.get(0));
            File fb = new File(fileList.get(1));
            if ((fa.exists()) && ((fa.getName().contains("code")) || (fa.getName().contains("CODE")))) {
                this.codeFilePath = fileList.get(0);
                this.dataFilePath = fileList.get(1);
            } else if ((fb.exists()) && ((fb.getName().contains("code")) || (fb.getName().contains("CODE")))) {
                this.codeFilePath = fileList.get(1);
                this.dataFilePath = fileList.get(0);
            } else {
                this.dataFilePath = fileList.get(0);
            }
        } else {
            this.dataFilePath = fileList.get(0);
        }
    }

    /**
     * Runs on the worker thread started by onClick. It reports through message 8002 when there is
     * no file or no ep code string, and through 8001 when the data is ready.
     */
    private void prepareUpgradeData() {
        if (TextUtils.isEmpty(this.dataFilePath) && TextUtils.isEmpty(this.codeFilePath)) {
            handler.sendEmptyMessage(8002);
        } else {
            // Connection state is reset before parsing so that a retry after a failure starts
            // fresh.
            upgradeState = stateStart;
            retryCount = 0;
            this.firmwareBean = ClassicFwUtils.getUpgradData(pairResponse.getLockMacAddress(), this, this.dataFilePath, this.codeFilePath);
            if ((this.firmwareBean == null) || (TextUtils.isEmpty(this.firmwareBean.getEpCodeStr()))) {
                handler.sendEmptyMessage(8002);
            } else {
                handler.sendEmptyMessage(8001);
            }
        }
    }

    /**
     * The upgrade is stopped and pending messages are cleared. Setting the state to -1 also ends the
     * UpgradeThread loop. Messages a worker thread sends after this are ignored, since upgrading is false.
     */
    public void onDestroy() {
        super.onDestroy();
        this.upgrading = false;
        handler.removeCallbacksAndMessages(null);
        upgradeConnectUtils.getBTDataDataFinish();
        upgradeConnectUtils.destory();
        upgradeState = -1;
    }

    private void showToast(int resId) {
        Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
    }

    private void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }

    private void showLoading(String hint) {
    }

    private void dismissLoading() {
    }

    /**
     * Tries to connect until the connection succeeds or three attempts fail. Attempts 1 and 2 fail
     * quietly after a 10 ms pause, and the third sets retryCount to 3, which exceeds 2, ends the
     * loop and posts 255.
     */
    class UpgradeThread implements Runnable {
        @Override
        public void run() {
            while (upgradeState == stateStart) {
                // These copy the shared lists, so each pass drops the last entry of the copies
                // only, and every retry sends the same data.
                List<String> tempCodeList = (codeList != null) ? new ArrayList<String>(codeList) : null;
                List<String> tempEpList = (epList != null) ? new ArrayList<String>(epList) : null;
                if ((tempEpList != null) && (tempEpList.size() > 0)) {
                    tempEpList.remove(tempEpList.size() - 1);
                }
                if ((tempCodeList != null) && (tempCodeList.size() > 0)) {
                    tempCodeList.remove(tempCodeList.size() - 1);
                }
                // A result of 1 counts as connected. The ep code and the lock device are sent
                // along with both trimmed lists.
                int result = upgradeConnectUtils.ConnectCommod(epCode, lockDevice, tempEpList, tempCodeList);
                if (result == 1) {
                    retryCount = 0;
                    // Leaving stateStart ends the while loop, so a successful connection is made
                    // only once.
                    upgradeState = stateRunning;
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    retryCount += 1;
                    if (retryCount >= 250) {
                        retryCount = 0;
                        upgradeState = stateRunning;
                    } else if (retryCount > 2) {
                        retryCount = 0;
                        upgradeState = stateRunning;
                        Message msg = new Message();
                        msg.what = 255;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }
}
