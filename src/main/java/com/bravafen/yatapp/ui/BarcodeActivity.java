/*
 * Scans a single code and returns it to the caller: the first decoded text goes in the barcode
 * extra, the incoming name extra is echoed back, and the activity finishes with
 * resultCode_barcode.
 */
package com.bravafen.yatapp.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerView;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.tool.PermissionsChecker;

public class BarcodeActivity extends AppCompatActivity {
    private ScannerView mScannerView;
    private String wsStartName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_barcode);
        // Echoed in the result so a caller that opens this screen for several fields can tell
        // which one asked.
        wsStartName = getIntent().getStringExtra("name");

        mScannerView = (ScannerView) findViewById(R.id.scanner_view);
        PermissionsChecker mPermissionsChecker = new PermissionsChecker(this);

        // Only warns; the permission is not requested here and setup continues.
        if (mPermissionsChecker.lacksPermissions(Manifest.permission.CAMERA)){
            Toast.makeText(this, "请开启相机权限后重新打开本页面", Toast.LENGTH_SHORT).show();
        }

        mScannerView.setOnScannerCompletionListener(new OnScannerCompletionListener() {
            @Override
            public void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
                String result = rawResult.getText();

                Intent intent = new Intent();
                intent.putExtra("barcode", result);
                intent.putExtra("name", wsStartName);

                // The first completed scan ends the screen, so only one code is returned per
                // launch.
                setResult(PubVarDefine.resultCode_barcode, intent);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // The scanner preview is tied to the activity, started in onResume and stopped in onPause.
        mScannerView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mScannerView.onPause();
        super.onPause();
    }
}
