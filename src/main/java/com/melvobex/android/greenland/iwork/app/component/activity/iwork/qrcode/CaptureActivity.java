/*
 * Runs the camera scanner only while the activity is resumed and holds camera permission. onResume
 * either starts the scanner or asks for permission, onPause stops it, and the scanning flag keeps
 * start and stop paired. The first decoded code ends the activity with RESULT_OK, and a denied
 * permission shows a toast and finishes.
 */
package com.melvobex.android.greenland.iwork.app.component.activity.iwork.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.zxing.Result;
import com.melvobex.android.greenland.iwork.app.R;
import com.melvobex.android.greenland.iwork.app.component.activity.iwork.BaseActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 扫一扫：用相机扫描二维码，把扫描结果返回给启动者。
 * The result intent carries the launch intent's extras (such as the row index "i") plus the
 * decoded text under "result"; backing out returns RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    /**
     * Request code that ties the permission answer back to this request in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_CODE = 1;

    private ZXingScannerView scannerView;
    private boolean scanning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setDefaultNavBarBtn();
        setNavBarTitle("扫一扫");
        scannerView = (ZXingScannerView) findViewById(R.id.scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScan();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                makeToast("没有相机权限,无法扫描");
                finish();
            }
        }
    }

    private void startScan() {
        // After the permission dialog closes, both the permission callback and onResume can call
        // startScan, and this flag makes the second call do nothing.
        if (!scanning) {
            scannerView.setResultHandler(this);
            scannerView.startCamera();
            scanning = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scanning) {
            // Releasing the camera on pause frees it for other apps and lets onResume start it
            // again.
            scannerView.stopCamera();
            scanning = false;
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        Intent data = new Intent();
        // Copying the launch extras lets the caller tell which request the result answers, such as
        // a row index.
        if (getIntent().getExtras() != null) {
            data.putExtras(getIntent().getExtras());
        }
        data.putExtra("result", rawResult.getText());
        setResult(RESULT_OK, data);
        finish();
    }
}
