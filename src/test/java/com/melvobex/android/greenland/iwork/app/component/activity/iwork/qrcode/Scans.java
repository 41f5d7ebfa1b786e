/*
 * Test helper for the QR scanner screen. `request` checks that a screen started `CaptureActivity`
 * for a result and takes that start off the screen's record. `answer` then builds the scanner from
 * that same intent, feeds it a decoded QR text and sends its result back to the asking screen. The
 * asking screen therefore sees what a real scan would give it. `allowCamera` grants the camera
 * permission and registers a camera, which the scanner needs before it can be set up.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

/** The scanner in the tests: the scan a screen asked for, and the scanner answering it with a decoded text. */
public final class Scans {

    /**
     * Never instantiated; the class only holds static helpers.
     */
    private Scans() {
    }

    /** The scan `from` started for a result, taken off the list of started screens too. */
    public static ShadowActivity.IntentForResult request(Activity from) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // A null here means `from` started nothing for a result since the last time this was read.
        assertNotNull("no scan started from " + from.getClass().getSimpleName(), request);
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        // The same start is also kept in the plain started-activity list. Reading it here takes it
        // off that list, so a later `getNextStartedActivity` on `from` does not return the scan.
        assertEquals(request.intent, shadowOf(from).getNextStartedActivity());
        return request;
    }

    /** Lets the app use the phone's back camera, as a user who allowed it. */
    public static void allowCamera() {
        // Granted on the application, so every activity in the test sees the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing, so the camera code finds one back camera to open.
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The scanner opened for the request decodes `text`; its answer goes back to `from`. */
    public static void answer(Activity from, ShadowActivity.IntentForResult request, String text) {
        // Needed first, because `setup()` below takes the scanner through its lifecycle, where it
        // uses the camera.
        allowCamera();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        // Calls the result handler directly, so no frame is decoded; the `Result` carries no raw
        // bytes and no result points.
        capture.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // The scanner must have finished itself after handling the result; otherwise no result
        // would be delivered.
        assertTrue(capture.isFinishing());
        // Delivers the scanner's result code and data to `from`, matched on the request's intent,
        // just as the framework would on return.
        shadowOf(from).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }
}
