/*
 * Stand-in for the listener of the barcode scanner view com.mylhyl.zxing.scanner (library
 * com.mylhyl:zxingscanner), which no package registry serves. Only what the app uses is here.
 */
package com.mylhyl.zxing.scanner;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

/**
 * Called on the UI thread when the scanner view has decoded a code.
 */
public interface OnScannerCompletionListener {
    /**
     * @param rawResult    the decoded code; getText() is its content
     * @param parsedResult the content parsed by zxing's ResultParser
     * @param barcode      a small grey picture of the frame the code was found in
     */
    void OnScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode);
}
