package com.dorsario.lock.sample.firmware;

import static com.melvobex.android.greenland.iwork.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import com.dorsario.lock.library.LockRig;
import com.dorsario.lock.library.R;
import com.dorsario.lock.library.firmware.ClassicFwUtils;
import com.dorsario.lock.library.firmware.TerminusFirmwareBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import lockdevice.LockDevice;

/** The firmware sample updates the classic stand-in lock over SPP; then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ClassicFmUpdateTest {

    /** The seeded classic (SPP) lock. */
    private static final String LOCK_MAC = "8C:DE:52:3B:20:07";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    private static final String IMAGES = "upgrade/fw/classic/";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:00");
        LockRig.pairedOnThePhone(LOCK_MAC);
    }

    @Test
    public void updateTheLockFirmware() throws IOException {
        LockDevice lock = LockDevice.seeded(LOCK_MAC);
        BluetoothSocket socket = lockSocket();
        lock.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());

        ClassicFmUpdateActivity screen = openSampleFromLauncher();
        Button submit = screen.findViewById(R.id.firmware_update_btn_submit);
        TextView progress = screen.findViewById(R.id.firmware_update_tv_progress);
        assertEquals("开始升级", submit.getText().toString());

        List<String> shown = new ArrayList<>();
        progress.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        submit.performClick();
        waitUntil(() -> "升级成功".equals(submit.getText().toString()));

        // 2 EEPROM and 2 code packets, the percentage after each
        assertEquals(Arrays.asList("25", "50", "75", "100"), shown);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("门锁固件已升级完成，门锁将自动重启。", shadowOf(done).getMessage().toString());

        // the lock took every record of both images except their end records, checked them and installed the code
        List<String> sent = new ArrayList<>(shippedRecords("lock_data.hex"));
        sent.remove(sent.size() - 1);
        List<String> code = shippedRecords("lock_code.hex");
        sent.addAll(code.subList(0, code.size() - 1));
        assertEquals(sent, lock.firmware().records());
        assertEquals(0x0102, lock.firmware().version());

        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLockThatDoesNotAnswerEndsInAConnectTimeout() throws IOException {
        // no lock in range: the radio's page times out, so connect() fails
        BluetoothSocket socket = lockSocket();
        shadowOf(socket).setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
        socket.close();

        ClassicFmUpdateActivity screen = openSampleFromLauncher();
        Button submit = screen.findViewById(R.id.firmware_update_btn_submit);
        submit.performClick();
        waitUntil(() -> "重试".equals(submit.getText().toString()));

        assertEquals("连接门锁超时", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void anImageFileIsSplitIntoItsRecordsOnePacketEach() throws IOException {
        List<String> records = shippedRecords("lock_code.hex");
        File image = writeFile("code.hex", String.join("\r\n", records.subList(0, 2)) + "\r\n\r\n" + records.get(2) + "\r\n");

        TerminusFirmwareBean bean = ClassicFwUtils.getUpgradData(LOCK_MAC, app, image.getPath(), null);
        assertEquals(records, bean.getEppList());
        assertEquals(":00000001FF", bean.getEppList().get(bean.getEppList().size() - 1));
        assertNull(bean.getCodeList());
        assertEquals(64, bean.getEpCodeStr().length());

        // a record whose checksum does not add up, or an image without its end record, gives no data
        String corrupt = records.get(1).substring(0, 9) + (records.get(1).charAt(9) == '0' ? '1' : '0') + records.get(1).substring(10);
        File bad = writeFile("bad.hex", records.get(0) + "\n" + corrupt + "\n" + records.get(2) + "\n");
        assertNull(ClassicFwUtils.getUpgradData(LOCK_MAC, app, bad.getPath(), null));
        File cut = writeFile("cut.hex", records.get(0) + "\n" + records.get(1) + "\n");
        assertNull(ClassicFwUtils.getUpgradData(LOCK_MAC, app, image.getPath(), cut.getPath()));
    }

    @Test
    public void withTheImagesMissingNothingIsSent() throws IOException {
        // the folder is there but the images are gone, so the sample copies nothing
        assertTrue(new File(app.getFilesDir(), IMAGES).mkdirs());
        LockDevice lock = LockDevice.seeded(LOCK_MAC);
        BluetoothSocket socket = lockSocket();
        lock.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());

        ClassicFmUpdateActivity screen = openSampleFromLauncher();
        assertEquals("文件异常", ShadowToast.getTextOfLatestToast());
        Button submit = screen.findViewById(R.id.firmware_update_btn_submit);
        submit.performClick();
        waitUntil(() -> "重试".equals(submit.getText().toString()));

        assertEquals("没有找到固件升级文件", ShadowToast.getTextOfLatestToast());
        assertTrue(lock.received().isEmpty());
        assertTrue(lock.firmware().records().isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** The sample's own launcher entry, started with the key of the lock to update. */
    private ClassicFmUpdateActivity openSampleFromLauncher() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo sample = null;
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.equals(ClassicFmUpdateActivity.class.getName())) sample = info.activityInfo;
        }
        assertNotNull("the sample has no launcher entry", sample);
        Intent start = new Intent(launcher).setClassName(sample.packageName, sample.name)
                .putExtra(ClassicFmUpdateActivity.EXTRA_KEY, LOCK_MAC);
        return Robolectric.buildActivity(ClassicFmUpdateActivity.class, start).setup().get();
    }

    /** The RFCOMM socket a phone gets for the lock (Robolectric hands out one socket). */
    private BluetoothSocket lockSocket() throws IOException {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LOCK_MAC).createRfcommSocketToServiceRecord(SPP_UUID);
    }

    private List<String> shippedRecords(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open(IMAGES + name)))) {
            for (String line; (line = in.readLine()) != null; ) lines.add(line);
        }
        return lines;
    }

    private File writeFile(String name, String text) throws IOException {
        File f = new File(app.getCacheDir(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }
}
