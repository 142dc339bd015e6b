/*
 * Stand-in for the barcode scanner view com.mylhyl.zxing.scanner.ScannerView (library
 * com.mylhyl:zxingscanner), which no package registry serves. Only the members the app calls are
 * here (ui/BarcodeActivity, ui/Barcode2Activity); it decodes with com.google.zxing:core.
 */
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera preview that decodes barcodes and QR codes. Between onResume and onPause the back camera
 * shows its preview and one preview frame at a time is decoded on a worker thread (as it comes,
 * and turned by 90 degrees, so a 1D code held across a portrait screen is read too). The first
 * code found goes to the OnScannerCompletionListener on the UI thread; then no more frames are
 * decoded until restartPreviewAfterDelay. Without a camera, or without the permission to use it,
 * the view stays empty.
 */
public class ScannerView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "ScannerView";

    private final SurfaceView mSurfaceView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader mReader = new MultiFormatReader();
    private ExecutorService mExecutor;
    private OnScannerCompletionListener mListener;
    private Camera mCamera;
    private boolean mHasSurface;
    private boolean mPreviewing;

    private final Runnable mRequestFrame = new Runnable() {
        @Override
        public void run() {
            if (mCamera != null && mPreviewing) {
                mCamera.setOneShotPreviewCallback(ScannerView.this);
            }
        }
    };

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceView.getHolder().addCallback(this);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        mListener = listener;
    }

    /**
     * Opens the camera and starts the preview and decoding; call from the activity's onResume.
     */
    public void onResume() {
        if (mCamera != null) {
            return;
        }
        mExecutor = Executors.newSingleThreadExecutor();
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "camera not available", e);
            mCamera = null;
        }
        if (mCamera != null && mHasSurface) {
            startPreview(mSurfaceView.getHolder());
        }
    }

    /**
     * Stops decoding and releases the camera; call from the activity's onPause.
     */
    public void onPause() {
        mHandler.removeCallbacks(mRequestFrame);
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mPreviewing = false;
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
    }

    /**
     * Decodes frames again after the given delay in milliseconds (after a result was given).
     */
    public void restartPreviewAfterDelay(long delayMS) {
        mHandler.removeCallbacks(mRequestFrame);
        mHandler.postDelayed(mRequestFrame, delayMS);
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.w(TAG, "no preview display", e);
            return;
        }
        mCamera.setDisplayOrientation(90);
        mCamera.startPreview();
        mPreviewing = true;
        mRequestFrame.run();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mCamera != null && !mPreviewing) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final ExecutorService executor = mExecutor;
        if (data == null || executor == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                Result result = decode(source);
                if (result == null) {
                    source = new PlanarYUVLuminanceSource(rotate(data, width, height), height, width, 0, 0, height, width, false);
                    result = decode(source);
                }
                if (result == null) {
                    mHandler.post(mRequestFrame);
                } else {
                    final Result rawResult = result;
                    final Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                            source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null && mCamera != null) {
                                mListener.OnScannerCompletion(rawResult, ResultParser.parseResult(rawResult), barcode);
                            }
                        }
                    });
                }
            }
        });
    }

    private Result decode(PlanarYUVLuminanceSource source) {
        try {
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    // The luminance plane (the first width*height bytes of an NV21 frame) turned 90 degrees clockwise.
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return rotated;
    }
}
