/*
 * Parking map screen: a WebView loads a local map page and exposes a JavaScript bridge, while the
 * activity runs iBeacon scanning and passes map commands on to MapDraw. Setup runs in a fixed
 * order: title bar, views, helpers, then a Bluetooth check, and only after that the beacon info
 * task, whose success enables scanning. MsgHandler runs on the main thread and turns bridge and
 * progress messages into MapDraw calls or dialog changes, while aliHandler turns the payment
 * helper's results into toasts. onResume and onPause pair sensor registration and BLE scanning so
 * neither keeps running while the screen is hidden.
 */
package com.pelnezo.park1_1;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnezo.alipay.AlipayHelper;
import com.pelnezo.alipay.PayResult;
import com.pelnezo.bls.BlsScale;
import com.pelnezo.db.IBeaconDeviceStore;
import com.pelnezo.park.R;
import com.pelnezo.utils.BluetoothUtils;
import com.hikvision.master.util.HttpUtil;
import com.hikvision.master.util.Logger;
import com.pelnezo.utils.ResourceUtil;
import com.hikvision.master.util.StringUtil;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class HikParkingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HikParkingActivity.class.getName();

    /**
     * Created while the activity is constructed on the main thread, so its messages run there. It
     * is handed to the JavaScript bridge object and to MapDraw, which lets bridge methods, called
     * by WebView off the main thread, post UI work.
     */
    private final MsgHandler mHandler = new MsgHandler();
    /**
     * Handed to the payment helper in initData; its messages are handled in AlipayHandler by code
     * (5 and 6).
     */
    private final Handler aliHandler = new AlipayHandler();

    /**
     * Filled by the LE scan callback with each advertisement received; MapDraw positions from its
     * own separate store instead.
     */
    private IBeaconDeviceStore mDeviceStore;
    private GetParkBeaconInfoTask mGetParkBeaconInfoTask;
    private WebView wv_park_map;
    private MapDraw mapDraw;

    private AlipayHelper aliHelper = null;
    private BluetoothUtils mBluetoothUtils;

    /**
     * Set only after GetParkBeaconInfoTask reports success; onResume checks it so that scanning
     * never starts before then.
     */
    private boolean mBeaconInfoReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(), "activity_hik_parking"));

        initTitleView();
        initView();
        // initData must run before checkBluetooth, which reads mBluetoothUtils, and before
        // onResume, which calls mapDraw.
        initData();

        checkBluetooth();
        // Without BLE the screen closes, and no beacon task or scan is started.
        if (isFinishing()) {
            return;
        }

        exeGetParkBeaconInfoTask();
    }

    private void initTitleView() {
        mTitle = (TextView) findViewById(ResourceUtil.getId("title_title"));
        mTitle.setText(ResourceUtil.getStringId("park_title"));

        mBack = findViewById(ResourceUtil.getId("title_back"));
        mBack.setOnClickListener(this);

        mRightImg = (ImageView) findViewById(ResourceUtil.getId("title_ic_right"));
        mRightImg.setImageResource(ResourceUtil.getDrawableId("ip_save_btn_bg"));
        View titleOperation = findViewById(ResourceUtil.getId("title_operation"));
        titleOperation.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // The loading dialog shown here stays up until the page reports progress 100 in
        // onProgressChanged.
        mHandler.sendEmptyMessage(MsgHandler.START_PROGRESS);

        Button goLeft = (Button) findViewById(ResourceUtil.getId("pos_go_left"));
        Button goRight = (Button) findViewById(ResourceUtil.getId("pos_go_right"));
        goLeft.setOnClickListener(this);
        goRight.setOnClickListener(this);

        wv_park_map = (WebView) findViewById(ResourceUtil.getId("wv_park_map"));

        WebSettings webSet = wv_park_map.getSettings();

        webSet.setJavaScriptEnabled(true);
        webSet.setDefaultTextEncodingName("UTF-8");
        webSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv_park_map.loadUrl("file:///android_asset/ol3/ol3.html");
        WebAppInterface mWebAppInterface = new WebAppInterface(this, mHandler);
        // Registering the bridge under this name lets the page's scripts call into
        // WebAppInterface, which posts its requests to mHandler.
        wv_park_map.addJavascriptInterface(mWebAppInterface, "HIKVISION_PARK_LIB_ANDROID");

        wv_park_map.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        wv_park_map.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HikParkingActivity.this);
                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                builder.setMessage(message);
                builder.setTitle(R.string.title_hint);
                builder.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the value 100 hides the dialog; intermediate values such as 40 or 80 leave
                // it showing.
                if (newProgress == 100) {
                    mHandler.sendEmptyMessage(MsgHandler.STOP_PROGRESS);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void initData() {
        mDeviceStore = new IBeaconDeviceStore();
        mBluetoothUtils = new BluetoothUtils(this);

        // Given as longitude then latitude, the order MapDraw keeps in prePos and nowPos.
        double[] initePos = {120.216, 30.2116};//初始经纬度
        mapDraw = new MapDraw(this, initePos, wv_park_map, mHandler);
        aliHelper = new AlipayHelper(HikParkingActivity.this, aliHandler);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanIBeacon() {
        // Passing the same callback object lets stopScan cancel exactly this scan.
        final boolean scanSuccess = mBluetoothUtils.getBluetoothAdapter().startLeScan(mLeScanCallback);
        // A failed start is only logged; the next onResume tries again.
        if (!scanSuccess) {
            Logger.e(TAG, "扫描IBeacon设备失败");
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopScan() {
        mBluetoothUtils.getBluetoothAdapter().stopLeScan(mLeScanCallback);
    }

    private void exeGetParkBeaconInfoTask() {
        // When offline nothing runs and mBeaconInfoReady stays false, so onResume will not start
        // scanning.
        if (!HttpUtil.isNetWorkConnected(this)) { // 无网络
            Logger.i(TAG, "exeGetParkBeaconInfoTask: off-line");
        } else {
            // One task instance is kept and started only when it is not already RUNNING; the
            // showProgress here is matched by cancelProgress in onPostExecute.
            if (mGetParkBeaconInfoTask == null) {
                mGetParkBeaconInfoTask = new GetParkBeaconInfoTask();
            }
            if (mGetParkBeaconInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
                showProgress();
                mGetParkBeaconInfoTask.execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the orientation listener each time the screen returns; onPause unregisters it.
        mapDraw.openMapDraw();
        if (mBeaconInfoReady) {
            scanIBeacon();
        }
    }

    private void checkBluetooth() {
        // Close the activity if BLE is not supported on the device.
        if (!mBluetoothUtils.isBluetoothLeSupported()) {
            Logger.e(TAG, "您的设备不支持Ble!");
            finish();
            return;
        }

        // Ensures Bluetooth is enabled. If not,
        // asks the user to enable Bluetooth.
        if (!mBluetoothUtils.isBluetoothOn()) {
            mBluetoothUtils.askUserToEnableBluetoothIfNeeded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops here; onResume starts it again once GetParkBeaconInfoTask succeeded.
        stopScan();
        // Unregisters the sensor listener so orientation updates stop while the screen is paused.
        mapDraw.closeMapDraw();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name at runtime, so each branch compares the clicked view's id
        // against a looked-up value.
        if (ResourceUtil.getId("title_back") == v.getId()) {
            finish();
        } else if (ResourceUtil.getId("title_operation") == v.getId()) {
        } else if (ResourceUtil.getId("pos_go_left") == v.getId()) {
        } else if (ResourceUtil.getId("pos_go_right") == v.getId()) {
            aliHelper.check(v);
        }
    }


    /**
     * Device scan callback.
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Called for each advertisement received. Each one is wrapped with its signal
            // strength, raw record and receive time and added to mDeviceStore.
            Logger.i(TAG, "onLeScan, rssi=" + rssi);
            final BluetoothLeDevice deviceLe = new BluetoothLeDevice(device, rssi, scanRecord, System.currentTimeMillis());
            mDeviceStore.addDevice(deviceLe);
        }
    };

    /**
     * doInBackground only checks that the configured beacon server string is non-empty and does no
     * network work itself. onPostExecute, on the main thread, closes the dialog and on true marks
     * readiness and starts scanning at once, since onResume may already have passed.
     */
    private class GetParkBeaconInfoTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            //iBeaconAddr为空时不扫描
            String iBeaconAddr = "http://203.0.113.24:8995/geoserver/ows";
            Boolean b = true;
            if (StringUtil.isStrEmpty(iBeaconAddr)) {
                Logger.e(TAG, "Config类中的IBeacon地址为空");
                b = false;
            }

            return b;
        }

        @Override
        protected void onPostExecute(final Boolean requestResult) {
            super.onPostExecute(requestResult);
            cancelProgress();
            Logger.i(TAG, "GetParkBeaconInfoTask.onPostExecute done");

            // A false result leaves scanning off for the rest of this screen's life, because this
            // task is only started from onCreate and onResume scans only once mBeaconInfoReady is
            // set.
            if (requestResult) {
                mBeaconInfoReady = true;
                scanIBeacon();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private class MsgHandler extends Handler {

        private static final int STOP_PROGRESS = 0x00;
        private static final int START_PROGRESS = 0x01;
        private static final int SET_SCALE = 0x02;
        private static final int SET_MAP_DIRECTION = 0x03;
        private static final int INIT_MAP_PARAMS = 0x04;


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STOP_PROGRESS:
                    cancelProgress();
                    break;

                case START_PROGRESS:
                    showProgress();
                    break;

                case SET_SCALE:
                    mapDraw.setScale((BlsScale) msg.obj);
                    break;

                case SET_MAP_DIRECTION:
                    mapDraw.setMapDirection((Double) msg.obj);
                    break;

                case INIT_MAP_PARAMS:
                    mapDraw.updateMapParams();
                    break;

            }
        }
    }

    /**
     * Code 5 carries a raw result string that PayResult parses, and it is shown as success,
     * pending or failure by its status. Code 6 shows msg.obj appended to a fixed label. Any other
     * code is ignored.
     */
    private class AlipayHandler extends Handler {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5: { // 支付结果
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(HikParkingActivity.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(HikParkingActivity.this, R.string.paying, Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(HikParkingActivity.this, R.string.pay_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case 6: { // 检查结果
                    // msg.obj is joined as text, so a null obj would show the word null.
                    Toast.makeText(HikParkingActivity.this, HikParkingActivity.this.getResources().getString(R.string.check_result_is) + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
