/*
 * Scanner screen that adds a device to the account from a QR code. decodeSuccess splits the
 * scanned text on carriage returns into four fields, requires the fourth to start with "DS-KH" and
 * the second to be a valid serial, then posts a result code to the handler. The handler runs a
 * two-step chain: a query by serial, then an add with the serial and verify code, and both replies
 * come back to the same handler. Failures show a toast and restart preview and decoding after
 * 1000; a successful add returns RESULT_OK and finishes. Manual entry, the flash button and a
 * square crop view are handled too.
 */
package com.hikvision.master.live;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.master.util.Toaster;
import com.hikvision.master.R;
import com.hikvision.master.live.business.EZVIZAccountDeviceBusiness;
import com.hikvision.master.util.ActivityUtil;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.RegExpUtil;
import com.hikvision.master.util.UIUtils;
import com.hikvision.simplezxinglib.activity.CaptureActivity;

public class AddEZQrcodeActivity extends  CaptureActivity implements
        View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = AddEZQrcodeActivity.class.getSimpleName();
    /**
     * 扫描二维码失败
     */
    private static final int RESULT_QRCODE_ERROR = 0;
    /**
     * 序列号校验失败
     */
    private static final int RESULT_ERSIAL_ERROR = 1;
    /**
     * 解码成功
     */
    private final static int RESULT_SUCCESS = 2;
    /**
     * These codes share the handler with replies from EZVIZAccountDeviceBusiness, so they must
     * differ from its MSG_ values (6, 7, 10 and 12) handled below.
     */
    private final static int RESULT_NO_INDOOR = 11;
    /**
     * 添加输入方式
     */
    public static final String ADD_INPUT_TYPE = "type";
    /**
     * Set in decodeSuccess before RESULT_SUCCESS is posted, then read by the handler for both the
     * query and the add request.
     */
    private String mSerialNum;
    /**
     * Taken from the third scanned field; only set once the serial has passed validation.
     */
    private String mVerifyCode;
    //是否监听到布局被调用
    private boolean isOnGlobalLayoutCalled = false;

    private TextView topTitle;
    private ImageView btnFlashLight;
    private View layoutHead;
    private ImageView mainTitleRightBtn;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by addCameraBySN; a successful manual add closes this
        // screen with the same result, and other results leave scanning open.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * Shows the message that Toaster maps to the given error code.
     */
    private void handlErrorCode(int errorCode) {
        com.hikvision.master.util.Toaster.showErrorInfo(this, errorCode);
    }

    /**
     * 二维码扫描返回消息处理
     */
    private final Handler handler = new Handler() {
        // A case that returns waits for a reply or finishes the screen; every case that breaks,
        // and any unknown code, falls through to restart scanning.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_SUCCESS:
                    // The query reply comes back on this same handler as MSG_QUERY_CAMERA_SUCCESS
                    // or MSG_QUERY_CAMERA_FAIL.
                    EZVIZAccountDeviceBusiness.getInstance().queryEZVIZDeviceBySerial(AddEZQrcodeActivity.this, mSerialNum, handler);
                    // Returning here skips the restart, so decoding stays paused while the query
                    // runs.
                    return;

                // Both a malformed code and a bad serial show the same message.
                case RESULT_QRCODE_ERROR:
                    Toaster.showLong(getApplicationContext(), getString(R.string.live_code_error));
                    break;

                case RESULT_ERSIAL_ERROR:
                    Toaster.showLong(getApplicationContext(), getString(R.string.live_code_error));
                    break;

                case RESULT_NO_INDOOR:
                    Toaster.showLong(getApplicationContext(), getString(R.string.add_fail_not_indoor));
                    break;
                // 查询设备成功，继续添加设备
                case EZVIZAccountDeviceBusiness.MSG_QUERY_CAMERA_SUCCESS:
                    UIUtils.cancelProgressDialog();
                    // Offline or without a verify code the add only shows a toast and no reply
                    // comes, so scanning goes on.
                    if (EZVIZAccountDeviceBusiness.getInstance().addDeviceBySerial(AddEZQrcodeActivity.this,
                            mSerialNum, mVerifyCode, handler)) {
                        return;
                    }
                    break;
                // 查询设备失败
                case EZVIZAccountDeviceBusiness.MSG_QUERY_CAMERA_FAIL:
                    UIUtils.cancelProgressDialog();
                    // msg.obj must hold an Integer; the cast unboxes it and would throw for any
                    // other type.
                    int responeCode = (int) msg.obj;
                    handlErrorCode(responeCode);
                    break;
                // 添加设备成功
                case EZVIZAccountDeviceBusiness.MSG_ADD_CAMERA_SUCCESS:
                    UIUtils.cancelProgressDialog();
                    Toaster.showShort(AddEZQrcodeActivity.this,"添加成功");
                    setResult(RESULT_OK);
                    finish();
                    return;

                // 添加设备失败
                case EZVIZAccountDeviceBusiness.MSG_ADD_CAMERA_FAIL:
                    UIUtils.cancelProgressDialog();
                    int code = (int)msg.obj;
                    handlErrorCode(code);
                    break;
            }
            // Every other message restarts preview and decoding so scanning can go on; the success
            // and query-success cases wait for the reply of the request they started.
            restartPreviewAndDecode(1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pelnezo_ezviz_qrcode_scanner);
        ActivityUtil.addActivity(this);
        initView();       // 初始化控件
        // Sets the decoder's code type before the scan-line animation starts.
        setCodeType(512);
        //开启扫描线动画
        startScanLineAnimation();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //预览页面
        scanSurfaceView = (SurfaceView) findViewById(R.id.capture_preview);
        //扫描线父控件
        scanContainer = findViewById(R.id.capture_container);
        //扫描框
        scanCropView = findViewById(R.id.capture_crop_view);
        //扫描线
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        //闪光灯开关
        btnFlashLight = (ImageView) findViewById(R.id.btn_flash_light);

        btnFlashLight.setOnClickListener(this);
        findViewById(R.id.add_by_input).setOnClickListener(this);
        ((TextView) findViewById(R.id.activity_head_title)).setText(R.string.live_add_scan);

        View topBackBtn = findViewById(R.id.activity_head_back);
        topBackBtn.setOnClickListener(this);
        ImageView rightImg = (ImageView) findViewById(R.id.activity_head_menu);
        rightImg.setImageResource(R.drawable.images_edit);
        // Hidden, and onClick has no case for its id, so taps on it do nothing.
        rightImg.setVisibility(View.INVISIBLE);
        rightImg.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int resId;
        switch (v.getId()) {
            case R.id.activity_head_back:
                finish();
                break;
            case R.id.add_by_input:
                addCameraBySN();
                break;
            case R.id.btn_flash_light:
                boolean result;
                // The camera can be null before preview is open; the flash button then does
                // nothing.
                Camera camera = getCameraManager().getCamera();
                if (camera == null) {
                    Logger.i(TAG, "camera is null");
                    break;
                }

                String strFlashMode = camera.getParameters().getFlashMode();
                if(strFlashMode == null) {
                    Logger.i(TAG, "strFlashMode is null");
                    break;
                }
                // The icon shows the state after the attempt: if turning the light on fails, the
                // closed icon stays.
                if (strFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                    result = getCameraManager().turnLightOn();
                    resId = result ? R.drawable.flashlight : R.drawable.flashlight_closed;
                } else {
                    result = getCameraManager().turnLightOff();
                    resId = result ? R.drawable.flashlight_closed : R.drawable.flashlight;
                }

                btnFlashLight.setImageResource(resId);
                break;
        }
    }

    /**
     * 通过输入序列号添加摄像机
     */

    private void addCameraBySN() {

        Bundle bundle = new Bundle();
        // Type 0 tells the search screen which input mode was chosen, under ADD_INPUT_TYPE.
        bundle.putInt(ADD_INPUT_TYPE, 0);
        Intent intent = new Intent(this, SeriesNumSearchActivity.class);
        intent.putExtras(bundle);
        // The result comes back to onActivityResult with request code 100.
        startActivityForResult(intent, 100);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The layout listener is attached only until the crop view has been squared once.
        if (!isOnGlobalLayoutCalled) {
            scanCropView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        // The flash icon is reset to off on each resume.
        btnFlashLight.setImageResource(R.drawable.flashlight_closed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onGlobalLayout keeps the listener registered and only checks its flag, so it is detached
        // here.
        scanCropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

    }


    @Override
    public void decodeSuccess(String codeResult) {
        Logger.i(TAG, "codeResult -> " + codeResult);
        // Decoding is paused first so no second result arrives while this one is handled; the
        // handler decides when to restart it.
        pauseDecode(); // 停止解码
        if (null == codeResult) {
            Logger.i(TAG, "handleDecode-> codeResult is null");
        } else {
            Message msg = new Message();
            // Example: "A\rS\rV\rDS-KH1" splits into four fields, with S the serial, V the verify
            // code and DS-KH1 the checked prefix; trailing empty fields are dropped by split.
            String[] sub = codeResult.split("\r");
            String internalStr = "DS-KH";
            // Any field count other than four is treated as an unreadable code.
            if (sub.length != 4) {
                msg.what = RESULT_QRCODE_ERROR;
                handler.sendMessage(msg);
            } else {


                // The prefix is checked before the serial, so a non-matching device fails even
                // with a valid serial.
                if (!sub[3].startsWith(internalStr)) {
                    // 查看是否是室内机，非室内机的话，不允许添加
                    msg.what = RESULT_NO_INDOOR;
                    handler.sendMessage(msg);
                } else {
                    // sn 校验
                    mSerialNum = sub[1];
                    if (!RegExpUtil.validateDeviceSerialNo(mSerialNum)) {
                        msg.what = RESULT_ERSIAL_ERROR;
                        handler.sendMessage(msg);
                    } else {
                        //验证码
                        mVerifyCode = sub[2];
                        msg.what = RESULT_SUCCESS;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        // The flag stops the resize after the first call, because setLayoutParams starts another
        // layout pass that calls back here.
        if (false == isOnGlobalLayoutCalled) {
            //获取控件宽度
            int controlWidth = scanCropView.getWidth();
            //获取布局参数
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scanCropView
                    .getLayoutParams();
            //设置二维框宽高（正方形）
            lp.width = controlWidth;
            // Height is set to the measured width so the crop frame is square.
            lp.height = controlWidth;
            //设置布局参数
            scanCropView.setLayoutParams(lp);
            Logger.i(TAG, "onGlobalLayout:lp.height=" + lp.height + ", lp.width=" + lp.width);
            isOnGlobalLayoutCalled = true;
        }
    }
}
