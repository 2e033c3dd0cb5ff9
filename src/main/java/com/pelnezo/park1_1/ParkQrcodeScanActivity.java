/*
 * Runs a barcode scanner screen on top of CaptureActivity that hands each decoded code to
 * ParkLocationBussiness for checking instead of returning it to the caller. onCreate reads
 * "CODE_SCAN_KEY" as the scan condition (MapParkActivity sends 1) and "codeType" for the format
 * value, binds the inherited scan views, applies an optional "title" and starts the scan line. On
 * decode, scanning pauses and scanCodeSuccess checks the code with the stored condition. If the
 * check passes the screen closes; if it fails the screen restarts scanning after a delay. A
 * one-time layout pass squares the crop view, and the flash button switches the torch.
 */
package com.pelnezo.park1_1;

import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnezo.park.R;
import com.pelnezo.park1_1.bussiness.ParkLocationBussiness;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.Toaster;
import com.hikvision.simplezxinglib.activity.CaptureActivity;

public class ParkQrcodeScanActivity extends CaptureActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        View.OnClickListener  {
    private static final String TAG = ParkQrcodeScanActivity.class.getSimpleName();
    private View layoutHead;
    private TextView topTitle;
    private View topBackBtn;
    /**
     * Becomes true after the first global layout squares the crop view, which stops later
     * resizing.
     */
    private boolean isOnGlobalLayoutCalled = false;

    /**
     * Scan condition passed unchanged to scanCodeSuccess; it is 103 when the extra is missing.
     */
    private int codeScanCondition = 0;

    private ImageView btnFlashLight;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pelnezo_ezviz_qrcode_scanner);

        codeScanCondition = getIntent().getIntExtra("CODE_SCAN_KEY", 103);

        int codeType = getIntent().getIntExtra("codeType", 1);
        setCodeType(getCodeFormatIntValue(codeType));

        initView();

        String title = getIntent().getStringExtra("title");
        if(! TextUtils.isEmpty(title)) {
            topTitle.setText(title);
        }
        startScanLineAnimation();
    }

    // Maps the "codeType" extra to the scanner's format value
    private int getCodeFormatIntValue(int codeType) {
        // Format value mapping: codeType 2 gives 512, 3 gives 256, and any other value, including
        // the default 1, gives 768.
        int formatInt = 768;
        switch(codeType) {
            case 2:
                formatInt = 512;
                break;
            case 3:
                formatInt = 256;
                break;
        }
        return formatInt;
    }

    private void initView() {
        layoutHead =  findViewById(R.id.capture_head);
        topBackBtn = layoutHead.findViewById(R.id.activity_head_back);
        topTitle = (TextView) layoutHead.findViewById(R.id.activity_head_title);
        topBackBtn.setOnClickListener(this);
        topTitle.setText(getResources().getString(R.string.title_park_qrcode_scan));
        View addInputBtn = findViewById(R.id.add_by_input);
        addInputBtn.setVisibility(View.INVISIBLE);

        // Assigns the scan fields inherited from CaptureActivity from this layout.
        scanSurfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        scanContainer = findViewById(R.id.capture_container);
        scanCropView = findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);

        btnFlashLight = (ImageView) findViewById(R.id.btn_flash_light);
        btnFlashLight.setVisibility(View.VISIBLE);
        btnFlashLight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.activity_head_back) {
            finish();
        } else if(v.getId() == R.id.btn_flash_light) {
            // Reads the current flash mode and tries to switch it. The icon shows lit only after a
            // successful turnLightOn or a failed turnLightOff, and shows closed otherwise. A null
            // camera or null flash mode is only logged.
            Camera.Parameters parameters;
            Camera camera = getCameraManager().getCamera();
            if(camera == null){
                Logger.i(TAG, "camera is null");
            } else {
                int flashIcon;
                parameters = camera.getParameters();
                String strFlashMode = parameters.getFlashMode();
                if(strFlashMode == null) {
                    Logger.i(TAG, "strFlashMode is null");
                } else {
                    if (strFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                        boolean result = getCameraManager().turnLightOn();
                        if(result) {
                            flashIcon = R.drawable.flashlight;
                        }
                        else {
                            flashIcon = R.drawable.flashlight_closed;
                        }
                    }
                    else {
                        boolean result = getCameraManager().turnLightOff();
                        if(result) {
                            flashIcon = R.drawable.flashlight_closed;
                        }
                        else {
                            flashIcon = R.drawable.flashlight;
                        }
                    }
                    btnFlashLight.setImageResource(flashIcon);
                }
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Adds the layout listener on each resume until the one-time square sizing has run.
        if(!isOnGlobalLayoutCalled) {
            scanCropView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        // The torch icon starts in the closed state after every resume.
        btnFlashLight.setImageResource(R.drawable.flashlight_closed);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Detaches the layout listener when the activity is destroyed.
        scanCropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void decodeSuccess(String codeResult) {
        Logger.i(TAG, "codeResult -> " + codeResult);
        if(codeResult == null) {
            Logger.i(TAG, "handleDecode-> codeResult is null");
        } else {
            // Decoding stays paused while the business layer checks the code. Only the failure
            // path below resumes it.
            pauseDecode();
            ParkLocationBussiness.getIns().scanCodeSuccess(ParkQrcodeScanActivity.this,codeScanCondition, codeResult, new ParkLocationBussiness.OnCodeInfoListener() {
                @Override
                public void onCodeInfoChecked(boolean isCodeInfoOk, int errorCode) {
                    if(isCodeInfoOk){
                        ParkQrcodeScanActivity.this.finish();
                    }else {
                        if (errorCode==2){//扫码获取设备信息错误
                            Toaster.showShort(ParkQrcodeScanActivity.this,R.string.park_code_error);
                        }
                        restartPreviewAndDecode(1000);
                    }

                }
            });
        }
    }

    @Override
    public void onGlobalLayout() {
        if(!isOnGlobalLayoutCalled) {
            // Squares the crop view to its measured width, e.g. 720 px wide gives 720x720. The
            // layout params must be LinearLayout params for the cast to succeed.
            int width = scanCropView.getWidth();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scanCropView.getLayoutParams();
            lp.width = width;
            lp.height = width;
            scanCropView.setLayoutParams(lp);
            Logger.i(TAG, "onGlobalLayout:lp.height=" + lp.height + ", lp.width=" + lp.width);
            isOnGlobalLayoutCalled = true;
        }
    }



}
