package com.melvobex.android.greenland.iwork.app.component.activity.iwork.qrcode;

import static com.melvobex.android.greenland.iwork.app.component.activity.iwork.BookingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.TestSupport;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.ChooseStorageActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.StoragePutResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import server.AppServer;

/** What MainActivity does with a scanned text: J22 a cabinet station, J27 a printer, J28 a web link, and a text that is not the app's. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class ScanJobsTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.startServer();
        AppServer.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.loginAs(main, MOBILE, PASSWORD);
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // nothing the start screen opened by itself is followed here
        }
    }

    /** A 640x480 NV21 camera frame (grey ground) with a QR code of the text, 150px, in its centre. */
    static byte[] frameShowing(String text, int width, int height) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 150, 150);
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, 0, width * height, (byte) 200);
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - qr.getWidth()) / 2;
        int top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                frame[(top + y) * width + left + x] = (byte) (qr.get(x, y) ? 10 : 245);
            }
        }
        return frame;
    }

    /** J22: the station's QR scanned from the home page, a size chosen; the server opens a cell and the result shows it. */
    @Test
    public void putAnItemIntoACabinet() throws Exception {
        System.out.println("T-1 " + System.currentTimeMillis());
        main.findViewById(R.id.navScan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        ZXingScannerView scanner = capture.findViewById(R.id.scannerView);
        waitFor(() -> scanner.getChildCount() > 0);
        settle();
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        scanner.onPreviewFrame(frameShowing("baoqingBox@{\"StationNo\":\"ST001\"}", size.width, size.height), camera);
        waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("baoqingBox@{\"StationNo\":\"ST001\"}", result.getStringExtra("result"));

        System.out.println("T0 " + System.currentTimeMillis());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, result);
        Intent choose = shadowOf(main).getNextStartedActivity();
        assertEquals("ST001", choose.getStringExtra("stationNo"));
        ChooseStorageActivity chooser = Robolectric.buildActivity(ChooseStorageActivity.class, choose).setup().get();
        ListView sizes = chooser.findViewById(R.id.chooseStorage);
        waitFor(() -> count(sizes) == 3);
        assertEquals("虹桥A座大堂储物柜", text(chooser, R.id.projectName));
        for (Intent i; (i = shadowOf(chooser).getNextStartedActivity()) != null; ) System.out.println("STARTED " + i + " " + i.getExtras());
        row(sizes, "大").findViewById(R.id.chooseTake).performClick();
        StoragePutResultActivity put = awaitStart(chooser, StoragePutResultActivity.class).setup().get();
        assertEquals("开箱成功", text(put, R.id.takeResult));
        assertEquals("大 01号", text(put, R.id.takeCategory));
        List<Map<String, Object>> orders = AppServer.table("cabinetOrders");
        assertEquals(1, orders.size());
        assertEquals("未取", orders.get(0).get("status"));
        assertEquals("01", orders.get(0).get("cellNo"));
    }
}
