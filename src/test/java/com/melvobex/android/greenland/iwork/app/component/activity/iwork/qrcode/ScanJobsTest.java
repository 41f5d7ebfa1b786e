/*
 * Feeds scanned texts to the home screen's scan button and checks where each one leads. scanned
 * skips the camera: it clicks the button and answers the scan request with a text through Scans.
 * putAnItemIntoACabinet instead runs the real capture screen, which decodes a QR code that
 * frameShowing draws into a camera preview frame. That test then follows the result through
 * choosing a size, the put result and My storage. The other tests cover printer release, links and
 * unknown texts, and check the server's tables for side effects.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.qrcode;

import static com.melvobex.android.greenland.iwork.app.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.MainActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.ChooseStorageActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.MyStorageActivity;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.mine.StoragePutResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import server.AppServer;

/** What the home page's scan does with a scanned text: a cabinet station (decoded from a camera frame), a printer, a web link, a text that is not the app's. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
public class ScanJobsTest {

    private MainActivity main;

    @Before
    public void setUp() {
        resetServer();
        main = startMain(MEMBER);
    }

    /** A camera preview frame (NV21, grey ground) with a 150px QR code of the text in its centre. */
    private static byte[] frameShowing(String text, int width, int height) throws Exception {
        // The matrix is 150 square when the text fits; QRCodeWriter makes it larger otherwise, so
        // the centring below uses the matrix's actual size.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 150, 150);
        // NV21 holds a full-size Y plane followed by interleaved chroma at a quarter of that size,
        // so width × height × 3/2 bytes. For example, 640 × 480 gives 307200 + 153600 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma 200 gives a light grey background.
        Arrays.fill(frame, 0, width * height, (byte) 200);
        // Chroma 128 is neutral, so the frame has no colour.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // Centres the code: for a width of 640 and a 150 matrix, left is 245.
        int left = (width - qr.getWidth()) / 2;
        int top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Dark modules get luma 10 and light ones 245. Both are written into the Y plane
                // only, row by row from the top-left offset.
                frame[(top + y) * width + left + x] = (byte) (qr.get(x, y) ? 10 : 245);
            }
        }
        return frame;
    }

    private void scanned(String text) {
        main.findViewById(R.id.navScan).performClick();
        Scans.answer(main, Scans.request(main), text);
    }

    /** The station's QR held to the camera, a size chosen; the server opens a cell and the result shows it. */
    @Test
    public void putAnItemIntoACabinet() throws Exception {
        main.findViewById(R.id.navScan).performClick();
        ShadowActivity.IntentForResult scan = Scans.request(main);
        // Camera access is allowed before the capture screen is built, because that screen opens
        // the camera while starting.
        Scans.allowCamera();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        assertEquals("扫一扫", navTitle(capture));
        ZXingScannerView scanner = capture.findViewById(R.id.scannerView);
        waitFor(() -> scanner.getChildCount() > 0); // the camera opened and its preview is laid out
        settle();
        // Camera 0 is opened here only to read the preview size, so the frame matches what the
        // scanner expects.
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        scanner.onPreviewFrame(frameShowing("baoqingBox@{\"StationNo\":\"ST001\"}", size.width, size.height), camera);
        // The capture screen finishes after a successful decode, and the test waits for that.
        waitFor(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Robolectric does not pass results between activities, so the capture result is handed to
        // main directly.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());

        ChooseStorageActivity chooser = follow(main, ChooseStorageActivity.class).setup().get();
        ListView sizes = chooser.findViewById(R.id.chooseStorage);
        // Three sizes come back for ST001. 60x45x50 is the one that leads to the 大 cell, with 2
        // cells free at 5.0元/天.
        waitFor(() -> count(sizes) == 3);
        assertEquals("虹桥A座大堂储物柜", text(chooser, R.id.projectName));
        assertEquals("2", text(row(sizes, "60x45x50"), R.id.chooseNumber));
        assertEquals("5.0元/天", text(row(sizes, "60x45x50"), R.id.choosePrice));
        row(sizes, "60x45x50").findViewById(R.id.chooseTake).performClick();
        StoragePutResultActivity put = awaitStart(chooser, StoragePutResultActivity.class).setup().get();
        assertEquals("开箱成功", text(put, R.id.takeResult));
        assertEquals("大 01号", text(put, R.id.takeCategory));
        List<Map<String, Object>> orders = AppServer.table("cabinetOrders");
        assertEquals(1, orders.size());
        // The server records one order, for cell 01, that has not yet been taken out.
        assertEquals("未取", orders.get(0).get("status"));
        assertEquals("01", orders.get(0).get("cellNo"));

        put.findViewById(R.id.navBarLeftBtn).performClick();
        // The result screen's back button leads to My storage, which lists the new item.
        MyStorageActivity storage = follow(put, MyStorageActivity.class).setup().get();
        ListView items = storage.findViewById(R.id.myStorageListView);
        waitFor(() -> count(items) == 1);
        assertEquals("储存箱号: 大型储存箱 01号", text(row(items, "01号"), R.id.storageType));
    }

    /** The printer's QR releases the member's print jobs on that printer; the server holds the release. */
    @Test
    public void releasePrintJobsAtAPrinter() {
        // The printer text is print, then a 16-character segment, then the printer's address.
        scanned("print" + "0123456789abcdef" + "192.168.10.21");
        waitFor(() -> !AppServer.table("printReleases").isEmpty());
        Map<String, Object> release = AppServer.table("printReleases").get(0);
        // The server records the text's trailing address as the printer and the signed-in member's
        // name as the user.
        assertEquals("192.168.10.21", release.get("printerIp"));
        assertEquals("张伟", release.get("username"));
    }

    /** A scanned web link opens in the browser, a www one as http; a text that is not the app's is only shown. */
    @Test
    public void scannedLinksOpenOtherTextsShow() {
        scanned("http://www.example.com/a");
        // A link starts an ACTION_VIEW intent with the scanned text as its data.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.example.com/a", link.getDataString());

        scanned("www.example.com");
        assertEquals("http://www.example.com", shadowOf(main).getNextStartedActivity().getDataString());

        // A text that matches none of the app's forms is only shown in a toast.
        scanned("6901234567892");
        assertEquals("扫描结果:6901234567892", ShadowToast.getTextOfLatestToast());
        // a printer or cabinet text too short or not JSON is only shown as well
        scanned("print0123");
        assertEquals("扫描结果:print0123", ShadowToast.getTextOfLatestToast());
        scanned("baoqingBox@{StationNo");
        assertEquals("扫描结果:baoqingBox@{StationNo", ShadowToast.getTextOfLatestToast());
        // None of the three texts above started a screen, and the short printer text released
        // nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(AppServer.table("printReleases").isEmpty());
    }
}
