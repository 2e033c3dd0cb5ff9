/*
 * Shows a parking-lot map in a WebView, scans nearby BLE beacons and offers an Alipay check. The
 * page at ol3/ol3.html calls back through WebAppInterface, which posts to MsgHandler; MsgHandler
 * toggles the loading dialog and forwards scale, direction and center changes to MapDraw. onCreate
 * wires the views, builds MapDraw, the beacon store and the Alipay helper, checks BLE and then
 * runs GetParkBeaconInfoTask. Once that task succeeds, mBeaconInfoReady lets onResume restart
 * scanning, while onPause stops scanning and closes MapDraw. Each scan result goes into
 * mDeviceStore, and Alipay replies become toasts in AlipayHandler.
 */
package com.pelnezo.park2_6_2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
     * Created on the main thread, so every map message, including those posted from the JavaScript
     * bridge, is handled on the UI thread after onCreate returns.
     */
    private final MsgHandler mHandler = new MsgHandler();// 用于处理地图相关的消息
    private final Handler aliHandler = new AlipayHandler();// 用于处理支付宝支付的结果
    private WebView wv_park_map;
    private MapDraw mapDraw;// 地图绘制和管理对象
    private GetParkBeaconInfoTask mGetParkBeaconInfoTask;
    private BluetoothUtils mBluetoothUtils;// 蓝牙操作
    // 用于存储获取到的遍历到的各个IBeacon对象
    private IBeaconDeviceStore mDeviceStore;// 被添加到的List集合中的数据，类型为 BluetoothLeDevice

    private AlipayHelper aliHelper = null;// 支付宝工具类

    /**
     * Stays false until the beacon task succeeds, so onResume never starts a scan before then. It
     * stays false for good if the device was offline at startup.
     */
    private boolean mBeaconInfoReady = false;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                final byte[] scanRecord) {
            Logger.i(TAG, "onLeScan, rssi=" + rssi);
            // Each result is wrapped with its signal strength, raw record and the current time
            // before being stored.
            final BluetoothLeDevice deviceLe = new BluetoothLeDevice(device,
                    rssi, scanRecord, System.currentTimeMillis());
            mDeviceStore.addDevice(deviceLe);// 添加新的Ble设备
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(),
                "activity_hik_parking"));
        // Order matters: initView creates wv_park_map, which initData passes to MapDraw, and
        // initData creates mBluetoothUtils, which checkBluetooth needs.
        initTitleView();
        initView();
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
        mRightImg = (ImageView) findViewById(ResourceUtil
                .getId("title_ic_right"));
        mRightImg
                .setImageResource(ResourceUtil.getDrawableId("ip_save_btn_bg"));
        View titleOperation = findViewById(ResourceUtil.getId("title_operation"));
        titleOperation.setOnClickListener(this);
    }

    /**
     * 初始化界面控件数据
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // Posted before MapDraw exists. Message 1 only shows the loading dialog, and it is handled
        // after onCreate returns.
        mHandler.sendEmptyMessage(1);// 地图开始加载

        Button goLeft = (Button) findViewById(ResourceUtil.getId("pos_go_left"));
        Button goRight = (Button) findViewById(ResourceUtil.getId("pos_go_right"));
        goLeft.setOnClickListener(this);
        goRight.setOnClickListener(this);

        wv_park_map = (WebView) findViewById(ResourceUtil.getId("wv_park_map"));
        WebSettings webSet = wv_park_map.getSettings();
        webSet.setJavaScriptEnabled(true);
        webSet.setDefaultTextEncodingName("UTF-8");
        webSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv_park_map.loadUrl("file:///android_asset/ol3/ol3.html");// 加载ol3加载地图的页面
        final WebAppInterface mWebAppInterface = new WebAppInterface(this,
                mHandler);
        // Script in the page reaches the app through this object under the name
        // HIKVISION_PARK_LIB_ANDROID, so the page must use exactly that name.
        wv_park_map.addJavascriptInterface(mWebAppInterface,
                "HIKVISION_PARK_LIB_ANDROID");

        wv_park_map.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        wv_park_map.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final android.webkit.JsResult result) {
                // Returning true stops the WebView from showing its own alert. The script stays
                // blocked until result is confirmed or cancelled, so both the OK button and
                // dismissing the dialog resolve it.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        HikParkingActivity.this);
                builder.setPositiveButton(R.string.ok_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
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
            public boolean onJsConfirm(WebView view, String url,
                    String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 ends the loading dialog that message 1 started.
                if (newProgress == 100) {
                    mHandler.sendEmptyMessage(0);// 地图加载结束
                }
                super.onProgressChanged(view, newProgress);
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        mDeviceStore = new IBeaconDeviceStore();
        mBluetoothUtils = new BluetoothUtils(this);
        final double[] initePos = { 120.216, 30.2116 };// 初始位置：东120.216,北30.2116
        // MapDraw is given the same WebView and handler that the page bridge uses.
        mapDraw = new MapDraw(this, initePos, wv_park_map, mHandler);
        aliHelper = new AlipayHelper(this, aliHandler);

    }

    /**
     * 扫描IBeacon
     */
    @TargetApi(18)
    private void scanIBeacon() {
        // A failed start is only logged; the next onResume tries again.
        final boolean scanSuccess = mBluetoothUtils.getBluetoothAdapter().startLeScan(mLeScanCallback);
        if (!scanSuccess) {
            Logger.e(TAG, "扫描IBeacon设备失败");
        }
    }

    /**
     * 关闭IBeacon的扫描
     */
    @TargetApi(18)
    private void stopScan() {
        // stopLeScan matches the scan by callback object, so the same mLeScanCallback must be
        // used. This runs on every onPause, even if no scan was started.
        mBluetoothUtils.getBluetoothAdapter().stopLeScan(mLeScanCallback);
    }

    /**
     * 获取服务器此停车场所有IBeacon的位置信息
     */
    private void exeGetParkBeaconInfoTask() {
        // When offline at startup, no task runs and scanning is never enabled for this activity
        // instance.
        if (!HttpUtil.isNetWorkConnected(this)) {
            Logger.i(TAG, "exeGetParkBeaconInfoTask: off-line");
        } else {
            // The task is created once. An AsyncTask can execute only once, and this method runs
            // only from onCreate.
            if (mGetParkBeaconInfoTask == null) {
                mGetParkBeaconInfoTask = new GetParkBeaconInfoTask();
            }
            if (mGetParkBeaconInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
                // The dialog shown here is closed in the task's onPostExecute.
                showProgress();
                mGetParkBeaconInfoTask.execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mapDraw exists here because initData ran in onCreate. If checkBluetooth finished the
        // activity, Android goes straight to onDestroy and onResume does not run.
        mapDraw.openMapDraw();
        if (mBeaconInfoReady) {
            scanIBeacon();
        }
    }

    /**
     * 检查设备是否支持Ble，蓝牙未开启时请求用户开启
     */
    private void checkBluetooth() {
        // Without BLE support the activity finishes, and onCreate checks isFinishing right after
        // this call and returns.
        if (!mBluetoothUtils.isBluetoothLeSupported()) {
            Logger.e(TAG, "您的设备不支持Ble!");
            finish();
            return;
        }
        if (!mBluetoothUtils.isBluetoothOn()) {
            // This only asks the user; the beacon task and the scan go ahead whether or not
            // Bluetooth gets turned on.
            mBluetoothUtils.askUserToEnableBluetoothIfNeeded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopScan();// 暂停扫描IBeacon设备
        // Pairs with openMapDraw in onResume.
        mapDraw.closeMapDraw();
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. Clicks on title_operation and pos_go_left do nothing here; only
        // pos_go_right reaches aliHelper.check.
        if (ResourceUtil.getId("title_back") == v.getId()) {
            finish();
        } else if (ResourceUtil.getId("title_operation") != v.getId()
                && ResourceUtil.getId("pos_go_left") != v.getId()
                && ResourceUtil.getId("pos_go_right") == v.getId()) {
            aliHelper.check(v);
        }
    }

    /**
     * 处理支付宝支付的结果
     */

    private class AlipayHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Message 5 carries the pay result text parsed by PayResult, and message 6 carries a
            // check result shown as is; other codes are ignored.
            switch (msg.what) {
            case 5: {
                // msg.obj must be a String, or the cast throws.
                PayResult payResult = new PayResult((String) msg.obj);

                // 支付宝返回此次支付结果及加签
                payResult.getResult();

                String resultStatus = payResult.getResultStatus();

                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(HikParkingActivity.this, "支付成功",
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // “8000”代表支付结果还在等待确认
                    Toast.makeText(HikParkingActivity.this, "支付结果确认中",
                            Toast.LENGTH_SHORT).show();

                } else {
                    // 其他值判断为支付失败
                    Toast.makeText(HikParkingActivity.this, "支付失败",
                            Toast.LENGTH_SHORT).show();

                }
                break;
            }
            case 6: {
                Toast.makeText(HikParkingActivity.this,
                        "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            default:
                break;
            }
        }
    }

    /**
     * 处理各种信息的Handler消息
     */
    @SuppressLint("HandlerLeak")
    private class MsgHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Senders must put a BlsScale in obj for message 2 and a Double for message 3, or the
            // casts throw. Messages 0 and 1 only toggle the loading dialog.
            switch (msg.what) {
            case 1:
                // 地图开始加载
                showProgress();
                break;
            case 0:
                // 地图加载结束
                cancelProgress();
                break;
            case 2:
                // 比例尺改变结束
                mapDraw.setScale((BlsScale) msg.obj);
                break;
            case 3:
                // 地图方向改变
                mapDraw.setMapDirection((Double) msg.obj);
                break;
            case 4:
                // 地图中心移动结束
                mapDraw.updateMapParams();
                break;
            default:
                break;
            }
        }
    }

    /**
     * 检查停车场IBeacon位置信息地址，放在后台执行
     * 
     */
    private class GetParkBeaconInfoTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // Succeeds only when the configured address is non-empty; no request is sent here.
            boolean rc = true;
            final String iBeaconAddr = "http://203.0.113.24:8995/geoserver/ows";
            if (StringUtil.isStrEmpty(iBeaconAddr)) {
                Logger.e(TAG, "Config类中的IBeacon地址为空");
                rc = false;
            }

            return rc;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // Closes the dialog from exeGetParkBeaconInfoTask whatever the result.
            cancelProgress();
            Logger.i(TAG, "GetParkBeaconInfoTask.onPostExecute done");
            if (result) {// 开始扫描IBeacon设备
                // Setting the flag lets later onResume calls restart scanning, and the scan also
                // starts now rather than waiting for the next onResume.
                mBeaconInfoReady = true;
                scanIBeacon();
            }
        }
    }
}
