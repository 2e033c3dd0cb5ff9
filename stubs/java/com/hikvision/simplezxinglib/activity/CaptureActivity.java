/*
 * Stand-in for the outside scanner library com.hikvision.simplezxinglib: the CaptureActivity base
 * of the project's QR-code screens, written from its callers. When the subclass's SurfaceView is
 * ready the camera opens (CameraManager) with a preview callback; each preview frame (NV21, the
 * camera default) is decoded with ZXing core and a hit is handed to decodeSuccess(String) on the
 * main thread. Decoding then rests until restartPreviewAndDecode(..).
 */
package com.hikvision.simplezxinglib.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.hikvision.simplezxinglib.camera.CameraManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";

    /** setCodeType bit: QR codes. */
    private static final int CODE_TYPE_QR = 0x200;
    /** setCodeType bit: one-dimensional bar codes. */
    private static final int CODE_TYPE_BAR = 0x100;

    /** Set by the subclass after setContentView. */
    protected SurfaceView scanSurfaceView;
    protected View scanContainer;
    protected View scanCropView;
    protected ImageView scanLine;

    private CameraManager cameraManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean hasSurface = false;
    private volatile boolean decoding = true;

    private final Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            cameraManager.startPreview();
            decoding = true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraManager = new CameraManager();
        setCodeType(CODE_TYPE_QR | CODE_TYPE_BAR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scanSurfaceView == null) {
            return;
        }
        SurfaceHolder holder = scanSurfaceView.getHolder();
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        mainHandler.removeCallbacks(restartRunnable);
        cameraManager.closeDriver();
        if (!hasSurface && scanSurfaceView != null) {
            scanSurfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacks(restartRunnable);
        cameraManager.closeDriver();
        super.onDestroy();
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Formats to look for: CODE_TYPE_QR (512), CODE_TYPE_BAR (256) or both (768); a value with
     * neither bit looks for every format ZXing reads.
     */
    public void setCodeType(int codeType) {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if ((codeType & CODE_TYPE_QR) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        if ((codeType & CODE_TYPE_BAR) != 0) {
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.CODE_93);
            formats.add(BarcodeFormat.CODABAR);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
            formats.add(BarcodeFormat.ITF);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (!formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        reader.setHints(hints);
    }

    /** Moves scanLine from the top to the bottom of its parent, over and over. */
    public void startScanLineAnimation() {
        if (scanLine == null) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.9f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        scanLine.startAnimation(animation);
    }

    /** Frames are no longer decoded until restartPreviewAndDecode. */
    public void pauseDecode() {
        decoding = false;
        mainHandler.removeCallbacks(restartRunnable);
    }

    /** After delayMillis the preview runs (again) and frames are decoded again. */
    public void restartPreviewAndDecode(long delayMillis) {
        mainHandler.removeCallbacks(restartRunnable);
        mainHandler.postDelayed(restartRunnable, delayMillis);
    }

    /** Called on the main thread with the text of each decoded code. */
    public void decodeSuccess(String codeResult) {
        Log.i(TAG, "decodeSuccess: " + codeResult);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void openCamera(SurfaceHolder holder) {
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(holder, this);
            cameraManager.startPreview();
            decoding = true;
        } catch (IOException e) {
            Log.w(TAG, "openCamera: " + e);
        } catch (RuntimeException e) {
            // No camera or no permission.
            Log.w(TAG, "openCamera: " + e);
        }
    }

    /** Decodes one preview frame (its luminance plane) and reports a hit. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decoding || data == null) {
            return;
        }
        int width = cameraManager.getPreviewWidth();
        int height = cameraManager.getPreviewHeight();
        if (width <= 0 || height <= 0 || data.length < width * height) {
            return;
        }
        String text = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            text = result.getText();
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            reader.reset();
        }
        if (text == null) {
            return;
        }
        decoding = false;
        final String codeResult = text;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            decodeSuccess(codeResult);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    decodeSuccess(codeResult);
                }
            });
        }
    }
}
