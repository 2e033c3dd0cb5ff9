/*
 * Runs a barcode scanner screen on top of CaptureActivity and returns the decoded text to the
 * caller. onCreate sets the layout, reads "CODE_SCAN_KEY" and "codeType", turns codeType into a
 * format value for setCodeType, and binds the views the base class works with. An optional "title"
 * extra then replaces the default header text, and the scan-line animation starts. A one-time
 * global layout pass makes the crop view square, and the flash button switches the torch. On a
 * non-null decode, decoding pauses and the text goes back as extra "codeResult" with result code
 * 101.
 */
package com.pelnezo.park1_1;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnezo.park.R;
import com.hikvision.master.util.Logger;
import com.hikvision.simplezxinglib.activity.CaptureActivity;

public class MapQrcodeScanActivity extends CaptureActivity implements ViewTreeObserver.OnGlobalLayoutListener,View.OnClickListener {
    private static final String TAG = ParkQrcodeScanActivity.class.getSimpleName();
    private View layoutHead;
    private TextView topTitle;
    private View topBackBtn;
    /**
     * Set once the crop view has been made square; it stops onResume and onGlobalLayout from
     * resizing it again.
     */
    private boolean isOnGlobalLayoutCalled = false;

    private int codeScanCondition = 0;
    private ImageView btnFlashLight;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pelnezo_ezviz_qrcode_scanner);

        // Defaults to 103 when the launching intent does not supply the key.
        codeScanCondition = getIntent().getIntExtra("CODE_SCAN_KEY", 103);

        int codeType = getIntent().getIntExtra("codeType", 1);
        Logger.i("------------","-------------"+codeType+"----"+codeScanCondition);
        setCodeType(getCodeFormatIntValue(codeType));

        initView();

        // A non-empty "title" extra overrides the default header text that initView sets.
        String title = getIntent().getStringExtra("title");
        if(! TextUtils.isEmpty(title)) {
            topTitle.setText(title);
        }
        // Runs after initView has assigned scanLine.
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

        // These fields are inherited from CaptureActivity and are filled from this layout.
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
        if(v.getId() == R.id.activity_head_back) {
            finish();
        } else if(v.getId() == R.id.btn_flash_light) {
            // Reads the camera's current flash mode. From off it tries to turn the light on,
            // otherwise it tries to turn it off. The icon shows lit only when the light is
            // actually on, so a failed turnLightOn keeps the closed icon. A null camera or null
            // flash mode is only logged, and the icon stays as it is.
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
        // The listener is added only until the square sizing has happened.
        if(!isOnGlobalLayoutCalled) {
            scanCropView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        // Resets the icon to the closed state on every resume.
        btnFlashLight.setImageResource(R.drawable.flashlight_closed);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Detaches the layout listener so the view tree no longer refers to this activity.
        scanCropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void decodeSuccess(String codeResult) {
        Logger.i(TAG, "codeResult -> " + codeResult);
        if(codeResult == null) {
            Logger.i(TAG, "handleDecode-> codeResult is null");
        } else {
            // Pauses decoding so no second result arrives before finish.
            pauseDecode();
            Intent intent = new Intent();
            intent.putExtra("codeResult", codeResult);
            // The caller reads the text from the "codeResult" extra under result code 101.
            setResult(101, intent);
            finish();
        }
    }

    @Override
    public void onGlobalLayout() {
        if(!isOnGlobalLayoutCalled) {
            // Copies the measured width into the height, so a 600 px wide crop view becomes
            // 600x600. The cast requires the view's parent to be a LinearLayout.
            int width = scanCropView.getWidth();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scanCropView.getLayoutParams();
            lp.width = width;
            lp.height = width;
            scanCropView.setLayoutParams(lp);
            Logger.i(TAG, "onGlobalLayout:lp.height=" + lp.height + ", lp.width=" + lp.width);
            isOnGlobalLayoutCalled = true;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }



}
