/*
 * Scans QR and bar codes for the park1_1 ParkBussiness, building on CaptureActivity for the camera
 * preview and decoding. onCreate reads the scan condition, the code type and an optional title
 * from the intent, maps the code type to a decoder format, binds the header and the inherited
 * preview views, and starts the scan-line animation. A one-shot global layout listener makes the
 * crop view square once its width is known. When a code decodes, decoding pauses while
 * ParkBussiness checks it: a good code closes the screen, and a bad one shows an error toast only
 * for error code 2 and then restarts scanning. The flash button toggles the torch based on the
 * camera's current flash mode.
 */
package com.hikvision.master.park;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.park1_1.bussiness.ParkBussiness;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.R;
import com.hikvision.master.util.Logger;
import com.hikvision.simplezxinglib.activity.CaptureActivity;

public class ParkNewQrcodeScanActivity extends CaptureActivity implements ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {
    private static final String TAG = ParkQrcodeScanActivity.class.getSimpleName();

    private View layoutHead;
    private View topBackBtn;
    private TextView topTitle;
    private ImageView btnFlashLight;
    /**
     * Set once the crop view has been made square; it stops onResume from adding the listener
     * again and stops onGlobalLayout from resizing again.
     */
    private boolean isOnGlobalLayoutCalled = false;
    /**
     * Filled from the CODE_SCAN_KEY extra in onCreate (103 if absent) and passed unchanged to
     * scanCodeSuccess.
     */
    private int codeScanCondition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_ezviz_qrcode_scanner);
        codeScanCondition = getIntent().getIntExtra("CODE_SCAN_KEY", 103);
        int codeType = getIntent().getIntExtra("codeType", 0x01);
        // Without a codeType extra, 0x01 is used, which maps to 768.
        setCodeType(getCodeFormatIntValue(codeType));
        // initView runs before the title override and startScanLineAnimation, so topTitle and the
        // inherited scan views are bound by then.
        initView();
        String title = getIntent().getStringExtra("title");
        // A title extra, if present and not empty, replaces the default title that initView set.
        if (!TextUtils.isEmpty(title)) {
            topTitle.setText(title);
        }
        startScanLineAnimation();
    }

    // Maps the intent's code type to the decoder's format value
    private int getCodeFormatIntValue(int codeType) {
        int type = 768;
        // Any codeType other than 0x01, 0x02 or 0x03 falls through to the starting value 768, the
        // same as 0x01; for example, 0x02 gives 512 and 0x07 gives 768.
        switch (codeType) {
        case 0x01:
            type = 768;
            break;
        case 0x02:
            type = 512;
            break;
        case 0x03:
            type = 256;
            break;
        }
        return type;
    }

    private void initView() {
        layoutHead = findViewById(R.id.capture_head);
        topBackBtn = layoutHead.findViewById(R.id.activity_head_back);
        topTitle = (TextView) layoutHead.findViewById(R.id.activity_head_title);
        topBackBtn.setOnClickListener(this);
        topTitle.setText(getResources().getString(R.string.title_park_qrcode_scan));
        findViewById(R.id.add_by_input).setVisibility(View.INVISIBLE);

        // These four fields are inherited from CaptureActivity and are assigned here from this
        // layout rather than declared in this class.
        scanSurfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        scanContainer = findViewById(R.id.capture_container);
        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        btnFlashLight = (ImageView) findViewById(R.id.btn_flash_light);
        btnFlashLight.setVisibility(View.VISIBLE);
        btnFlashLight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The icon defaults to the lit flashlight and is switched to the closed one only when the
        // torch ends up off.
        int flashLightResId = R.drawable.flashlight;

        switch (v.getId()) {
        case R.id.btn_flash_light:
            Camera camera = getCameraManager().getCamera();
            if (camera == null) {
                Logger.i(TAG, "camera is null");
                return;
            }
            Parameters parameters = camera.getParameters();
            String strFlashMode = parameters.getFlashMode();
            // getFlashMode returns null when the camera does not support flash settings, so the
            // click does nothing and the icon is left as it was.
            if (strFlashMode == null) {
                Logger.i(TAG, "strFlashMode is null");
                return;
            }
            boolean result = false;
            // Flash off: try turning it on, and show the closed icon if that fails. Any other
            // mode: try turning it off, and show the closed icon if that succeeds. So a failed
            // switch-off keeps the lit icon.
            if (strFlashMode.equals(Parameters.FLASH_MODE_OFF)) {
                result = getCameraManager().turnLightOn();
                if (!result) {
                    flashLightResId = R.drawable.flashlight_closed;
                }
            } else {
                result = getCameraManager().turnLightOff();
                if (result) {
                    flashLightResId = R.drawable.flashlight_closed;
                }
            }
            btnFlashLight.setImageResource(flashLightResId);
            break;
        case R.id.activity_head_back:
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is added only until the first squaring has happened; after that, resumes
        // skip it.
        if (!isOnGlobalLayoutCalled) {
            scanCropView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        // Each resume resets the icon to the closed state, whatever the torch was doing before the
        // pause.
        btnFlashLight.setImageResource(R.drawable.flashlight_closed);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the layout listener, which stays registered after its one effective call.
        scanCropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void decodeSuccess(String codeResult) {
        Logger.i(TAG, "codeResult -> " + codeResult);
        // For a null result, decoding is not paused and nothing is sent to ParkBussiness.
        if (codeResult == null) {
            Logger.i(TAG, "handleDecode-> codeResult is null");
        } else {
            // Decoding pauses before the result is handed over, so it stays paused until the check
            // either finishes the activity or restarts scanning.
            pauseDecode();
            ParkBussiness.getIns().scanCodeSuccess(this, codeScanCondition, codeResult, new ParkBussiness.OnCodeInfoListener() {

                @Override
                public void onCodeInfoChecked(boolean isCodeInfoOk, int errorCode) {
                    if (isCodeInfoOk) {
                        finish();
                    } else {
                        // Only error code 2 produces a toast; every failure, with or without a
                        // toast, restarts the preview and decoding.
                        if (errorCode == 2) {
                            Toaster.showShort(ParkNewQrcodeScanActivity.this, R.string.park_code_error);
                        }
                        restartPreviewAndDecode(1000L);
                    }
                }
            });
        }
    }

    @Override
    public void onGlobalLayout() {
        if (!isOnGlobalLayoutCalled) {
            int width = scanCropView.getWidth();
            // The cast assumes the crop view's parent lays it out with LinearLayout.LayoutParams.
            android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) scanCropView.getLayoutParams();
            lp.width = width;
            // The height is set to the measured width, so the crop area is square; for example, a
            // width of 720 gives 720 by 720.
            lp.height = width;
            scanCropView.setLayoutParams(lp);
            Logger.i(TAG, "onGlobalLayout:lp.height=" + lp.height + ", lp.width=" + lp.width);
            // setLayoutParams triggers another layout pass, and this flag keeps later calls from
            // resizing again.
            isOnGlobalLayoutCalled = true;
        }
    }
}
