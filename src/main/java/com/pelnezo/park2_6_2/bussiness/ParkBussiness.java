/*
 * Runs the parking pages shown in a WebView and the map and Bluetooth beacon work behind them. The
 * class sets up the WebView and its script bridge, fetches the portal address and loads it, and
 * tracks which page is current so that back presses, titles and scanning follow it. Page events,
 * HTTP replies and beacon scans all meet in one MsgHandler, whose message codes start the car
 * search, the QR code lookup, the map load and the periodic beacon batching. A car search parses
 * the plate JSON into the shared CarInfo, scans for beacons, stores the park's beacon list and
 * then loads the map page; route and QR code replies write the start point, floors and route back
 * into that CarInfo, which is serialised to JSON for the map and the page. init has to run before
 * the page, scan and map methods, since it creates the WebView settings, MapDraw and the Bluetooth
 * helper they use.
 */
package com.pelnezo.park2_6_2.bussiness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.example.bluetooth.le.iBeaconClass;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.application.Config;
import com.pelnezo.asynchttp.AsyncHttpExecute;
import com.hikvision.master.asynchttp.NetCallBack;
import com.pelnezo.bls.BlsScale;
import com.pelnezo.db.DbService;
import com.pelnezo.db.IBeaconDeviceStore;
import com.pelnezo.db.bean.GeoServerInfoCollect;
import com.pelnezo.db.bean.IBeaconCollect;
import com.pelnezo.park.R;
import com.pelnezo.park2_6_2.MapDraw;
import com.pelnezo.park2_6_2.WebAppInterface;
import com.pelnezo.park1_1.bean.CarInfo;
import com.pelnezo.park1_1.bean.CodeInfo;
import com.pelnezo.park1_1.bean.JsonResult;
import com.pelnezo.park1_1.bean.QrcodeInfo;
import com.pelnezo.utils.BluetoothUtils;
import com.pelnezo.utils.CommonUtil;
import com.hikvision.master.util.HttpUtil;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车类库业务处理类。
 * 
 */
public class ParkBussiness {

    private static final String TAG = ParkBussiness.class.getName();

    /**
     * Period in ms between passes of the beacon batching message 111: scanIBeacon schedules the
     * first pass after this delay, and each pass schedules the next.
     */
    private final int BLE_ORIGON_DATA_FREQUENT = 1500;

    /**
     * One second in ms, used as the delay before the map page loads and, multiplied by 30, as the
     * delay for message 106.
     */
    private final int ONE_THOUSAND_MSE = 1000;

    /**
     * 缓存路径
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";

    /**
     * 首页对应的子url
     */
    private static final String SUB_URL_HOME_PAGE = "app_index.html";

    /**
     * 显示地图对应的子url
     */
    private static final String SUB_URL_MAP = "/ol3/ol3.html";

    /**
     * 预约车位跟车牌号查找车位对应的子url
     */
    private static final String SUB_URL_ORDER_CARPORT = "app_order_carport.html";

    /**
     * 支付界面对应的子url
     */
    private static final String SUB_URL_PAY = "app_pay.html";

    /**
     * 添加车辆对应的子url
     */
    private static final String ADD_CAR = "app_addCar.html";

    /**
     * 车牌号查找车位子url
     */
    private static final String SUB_URL_FIND_CAR = "app_find_car.html";

    /**
     * 微信端插叙支付结果接口
     * 
     */
    interface QUERYWXPAY {
        /**
         * sessionId
         */
        String SESSIONID = "sessionID";

        /**
         * 用户ID
         */
        String UERID = "userID";

        /**
         * 响应码类型，json
         */
        String MIME_TYPE = "mimeType";

        /**
         * 订单ID
         */
        String BILLINDEXCODE = "billIndexCode";
    }

    /**
     *停车WebView载入状态监听器 。
     * 
     */
    public interface HomePageCallback {
        /**
         * 开始加载页面。
         */
        void onLoadStart();

        /**
         * 页面加载完成。
         * 
         * @param result 结果
         */
        void onLoadFinish(JsonResult result);
    }

    /**
     * 二维码信息的监听器。
     * 
     */
    public interface OnCodeInfoListener {

        /**
         * 不是同一个楼层
         */
        int ERR_NOT_SAME_FLOOR = 1;

        /**
         * 无效二维码
         */
        int ERR_CODE_ERROR = 2;

        /**
         * 默认值
         */
        int DEFAULT = -1;

        /**
         * 二维码扫描完成
         * 
         * @param isQrcodeOk 二维码是否有效
         * 
         * @param errCode 错误码
         */
        void onCodeInfoChecked(boolean isQrcodeOk, int errCode);
    }

    /**
     * Receives text for the host screen's title: page titles reported by the WebView, and fixed
     * strings set while finding a car or a route.
     */
    public interface OnTitleChangedListener {
        void onTitleChanged(String title);
    }

    /**
     * singleton
     */
    private static ParkBussiness mParkBussiness = null;

    /**
     * The running park info task, or null when there is none. onPostExecute nulls it so that the
     * next call builds a new task, because an AsyncTask can execute only once.
     */
    private GetParkInfoTask mGetParkInfoTask;

    /**
     * While this task runs, further route requests are ignored, so coordinates passed in the
     * meantime are dropped. It is set to null in its own onPostExecute.
     */
    private GetSearchRoutesInfoTask mGetSearchInfoTask;

    /**
     * While this task runs, a newly scanned code is ignored. It is set to null in onPostExecute
     * and in onDestory.
     */
    private GetQrCodeInfoTask mGetQrCodeInfoTask;

    /**
     * Shared car and route state. analystCarInfo replaces it from the plate JSON, and route and QR
     * code replies then update its start, floors and route.
     */
    private CarInfo mCarInfo = new CarInfo();

    /**
     * Must be set before a find-car or home page finishes loading and before a route search,
     * because those paths call it without checking for null.
     */
    public OnTitleChangedListener mOnTitleChangedListener;

    private Activity mActivity;

    /**
     * webview
     */
    private WebView wvParkMap;

    /**
     * 进度框
     */
    private ProgressBar progressbar;

    /**
     * Collects beacons between batching passes; case 111 hands it to MapDraw once it holds more
     * than three.
     */
    private IBeaconDeviceStore mDeviceStore;

    private IBeaconDeviceStore deviceStore;

    private BluetoothUtils mBluetoothUtils;

    private ArrayList<GeoServerInfoCollect> geoServerInfoList = null;

    /**
     * The last callback given to loadHomePage. A later call with null keeps this one, and it still
     * receives onLoadFinish.
     */
    private HomePageCallback mHomePageCallback;

    /**
     * Start point as latitude then longitude, set by route and QR code replies.
     */
    private double[] location;

    private JSONArray optJSONObject;

    private String param;

    /**
     * Created in init with a start position of 0,0 and the shared handler.
     */
    private MapDraw mapDraw;

    /**
     * 设置楼层的对话框。
     */
    private AlertDialog floorDialog;

    /**
     * The last route or QR code reply, parsed from its Params.
     */
    private CodeInfo codeInfo;

    /**
     * 是否二维码定位。
     */
    private boolean isQrcodeLocation;

    /**
     * 扫码activity
     */
    private Class<? extends Activity> qrcodeActivityCls;

    /**
     * 扫码下面的按钮
     */
    private View qrcodeButton;

    /**
     * 扫码成功的回调。
     */
    private OnCodeInfoListener codeInfoListener;

    /**
     * Activity passed to scanCodeSuccess; the QR code task shows its loading dialog on it.
     */
    private Activity qrcodeActivity;

    /**
     * Created together with the object, so it is bound to the looper of the thread that first
     * calls getIns(). Every message code below runs on that thread.
     */
    private final MsgHandler mHandler = new MsgHandler();

    /**
     * Raw beacons from the scan callback, drained by message 111. Both sides lock the list itself.
     */
    private final ArrayList<iBeaconClass.iBeacon> originBeaconDataList = new ArrayList<iBeaconClass.iBeacon>();

    private String webviewUrl; // 当前的webview地址

    private String webviewPreviousUrl; // 前一个webview地址

    private String loadedUrl; // 上一次加载完成的地址

    /**
     * Set by message 101 and reloaded by message 108.
     */
    private String homePageUrl; // 首页的地址

    /**
     * Stays null below API 18, where initBleScanner builds nothing.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback; // 扫描蓝牙的回调

    /**
     * True while the last finished page is the find-car page. onResume and onPause start and stop
     * scanning only when this flag or the map flag is set.
     */
    private boolean isCurrentCarNumSearch;

    /**
     * True while the map page is current. onPageFinished sets it, and message 104 sets it when it
     * loads the map.
     */
    private boolean isCurrentMapShown;

    /**
     * Set once a car search has started; nothing in this class resets it.
     */
    private boolean isNeedCheckFloorInBleScan;

    /**
     * 单例，只能通过getIns()获取
     */
    private ParkBussiness() {
    }

    /**
     * Creates the single instance lazily. The method is synchronized so that two threads cannot
     * each create one.
     */
    public static synchronized ParkBussiness getIns() {
        if (mParkBussiness == null) {
            mParkBussiness = new ParkBussiness();
        }
        return mParkBussiness;
    }

    /**
     * 初始化
     * 
     * @param activity
     *            Activity
     * @param webView
     *            WebView显示停车相关界面
     */
    public void init(Activity activity, WebView webView) {
        mActivity = activity;
        wvParkMap = webView;

        mDeviceStore = new IBeaconDeviceStore();
        mBluetoothUtils = new BluetoothUtils(mActivity);
        // The map starts at position 0,0.
        double[] initePos = new double[] { 0d, 0d };
        mapDraw = new MapDraw(mActivity, initePos, wvParkMap, mHandler);

        // initWebView needs mActivity and wvParkMap set above. It also wipes the WebView cache and
        // history.
        initWebView();
        // This only builds the scan callback. Scanning itself starts from searchCar,
        // onActivityResult or onResume.
        initBleScanner();

    }

    @SuppressLint("NewApi")
    private void initBleScanner() {
        // scanIBeacon and stopScan check the same flag, so the null callback below API 18 is never
        // passed to the adapter.
        if (Config.IS_AFTER_API_18) {
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Logs the first advertised UUID when the device exposes any.
                    if (device != null && device.getUuids() != null) {
                        Logger.i(TAG, "onLeScan, uuid=" + device.getUuids()[0].getUuid());
                        Logger.i(TAG, "onLeScan, rssi=" + rssi + "getName=" + device.getName());
                    }
                    // Parses the advertisement. A null result or a missing proximity UUID means
                    // the packet is not stored.
                    iBeaconClass.iBeacon ibeacon = iBeaconClass.fromScanData(device, rssi, scanRecord);

                    if (ibeacon != null && ibeacon.proximityUuid != null) {
                        // Dashes are removed, so for example 'aaaa-bbbb' is stored as 'aaaabbbb'.
                        ibeacon.proximityUuid = ibeacon.proximityUuid.replace("-", "");
                        Logger.i(TAG, "ibeacon.proximityUuid=" + ibeacon.proximityUuid);
                        synchronized (originBeaconDataList) {
                            originBeaconDataList.add(ibeacon);
                        }
                    }
                }
            };
        }
    }

    private void initProgressBar() {
        // Horizontal style, so setProgress shows a bar filling from 0 to 100.
        progressbar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);

        // AbsoluteLayout params are width, height, x and y: full width, 24 px tall, placed at x 0
        // and y -7, so the bar hugs the top edge of the page.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 24, 0, -7));

        // Added as a child of the WebView so that it overlays the page; onProgressChanged shows
        // and hides it.
        wvParkMap.addView(progressbar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        // Cache and history are wiped on every init, and LOAD_NO_CACHE below keeps pages from
        // being cached, so each load is fetched fresh and back navigation starts empty.
        clearWebViewCache();

        WebSettings webSet = wvParkMap.getSettings();
        webSet.setJavaScriptEnabled(true);
        webSet.setDefaultTextEncodingName("UTF-8");
        webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSet.setUseWideViewPort(true);
        webSet.setSupportZoom(true);
        webSet.setBuiltInZoomControls(true);
        webSet.setDisplayZoomControls(false);
        WebAppInterface mWebAppInterface = new WebAppInterface(mActivity, mHandler);
        // Page scripts reach WebAppInterface under this name; the interface is given mHandler as
        // well.
        wvParkMap.addJavascriptInterface(mWebAppInterface, "HIKVISION_PARK_LIB_ANDROID");
        initProgressBar();

        wvParkMap.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that CommonUtil opens outside the WebView are consumed here and not
                // loaded. Other links load in place, and their address is noted first.
                if (CommonUtil.openOutsideLink(mActivity, url)) {
                    return true;
                }
                // Noted before the load starts, so onBack already sees the target page while it is
                // still loading.
                webviewUrl = url;
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.i(TAG, "onPageFinished--->" + url);

                // The previous page is the last finished one: on a link shouldOverrideUrlLoading
                // has already put the new address in webviewUrl.
                webviewPreviousUrl = loadedUrl;
                webviewUrl = url;
                loadedUrl = url;

                // Both flags follow the page that just finished. For example, '.../ol3/ol3.html'
                // sets the map flag and clears the search flag.
                isCurrentCarNumSearch = webviewUrl.contains(SUB_URL_FIND_CAR) ? true : false;
                isCurrentMapShown = webviewUrl.contains(SUB_URL_MAP) ? true : false;

                // 从地图上出来，清掉各种残留，按钮等小事。
                if (!TextUtils.isEmpty(webviewPreviousUrl)
                    && webviewPreviousUrl.contains(SUB_URL_MAP)
                    && !webviewUrl.contains(SUB_URL_MAP)) {
                    // When leaving the map page, the scan is stopped, pause stops the drawing, and
                    // destory drops every pending handler message and cancels the tasks. The
                    // handler itself stays in use.
                    stopScan();
                    onPause();
                    onDestory();
                    // Also clears the MapDraw data, so a later map load starts from nothing drawn.
                    mapDraw.clearData();

                    mHandler.removeMessages(106);
                    if (qrcodeButton != null && qrcodeButton.getVisibility() == View.VISIBLE) {
                        qrcodeButton.setVisibility(View.GONE);
                    }

                    // Leaving the map ends QR code positioning, so onResume no longer re-sends the
                    // centring message.
                    isQrcodeLocation = false;
                }

                // Shown whenever the finished page is the map, which covers a map page reached by
                // a link as well as one loaded by message 104.
                if (isCurrentMapShown && qrcodeButton != null) {
                    qrcodeButton.setVisibility(View.VISIBLE);
                }

                if (isCurrentCarNumSearch) {
                    mOnTitleChangedListener.onTitleChanged(getActivity().getResources().getString(
                        R.string.title_find_car));
                }
                // The check uses contains, so any address holding app_index.html sets the park
                // title.
                if (webviewUrl.contains(SUB_URL_HOME_PAGE)) {
                    mOnTitleChangedListener.onTitleChanged(getActivity().getResources().getString(
                        R.string.park_title));
                }
                super.onPageFinished(view, url);
            }
        });
        wvParkMap.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Page alerts become a native dialog that cannot be cancelled. The script stays
                // blocked until OK calls result.confirm(), and returning true tells the WebView
                // the alert is handled.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                builder.setMessage(message);
                builder.setTitle(R.string.title_hint);
                builder.setCancelable(false);
                builder.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100; below 100 it is shown with the current percentage.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                } else {
                    progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // onPageFinished may later replace this title with the fixed find-car or home
                // title.
                if (mOnTitleChangedListener != null) {
                    mOnTitleChangedListener.onTitleChanged(title);
                }
            }
        });
    }

    /**
     * WebView处理返回。
     * 
     * @return true: 可以结束页面，需要外部处理、 false: WebView已处理返回
     */
    public boolean onBack() {
        // The order matters. The three form pages handle back in their own script and return
        // false; the home page returns true so the host can finish; any other page steps back
        // through WebView history and returns true only when there is none.
        Logger.i(TAG, "onBack called");
        boolean canFinish = false;

        // For example, a webviewUrl of '.../app_pay.html?x=1' calls getBack() in the page, and
        // onBack returns false.
        if (!TextUtils.isEmpty(webviewUrl) && webviewUrl.contains(SUB_URL_ORDER_CARPORT)) {
            Logger.i(TAG, "onBack: handling yu_yue_che_wei");
            wvParkMap.loadUrl("javascript:wenBack()");
        } else if (!TextUtils.isEmpty(webviewUrl) && webviewUrl.contains(SUB_URL_PAY)) {
            Logger.i(TAG, "onBack: handling app_pay");
            wvParkMap.loadUrl("javascript:getBack()");
        } else if (!TextUtils.isEmpty(webviewUrl) && webviewUrl.contains(ADD_CAR)) {
            Logger.i(TAG, "onBack: handling add_car");
            wvParkMap.loadUrl("javascript:goBackAdd()");
        } else if ((!TextUtils.isEmpty(webviewUrl) && webviewUrl.contains(SUB_URL_HOME_PAGE))
            || goBack()) {
            canFinish = true;
        }

        return canFinish;
    }

    /**
     * Returns true only when the WebView has no history left. Message 107 also calls this method
     * and ignores the result.
     */
    private boolean goBack() {
        Logger.i(TAG, "goBack called");
        boolean canFinish = false;

        if (wvParkMap.canGoBack()) {
            wvParkMap.goBack();
        } else {
            canFinish = true;
        }

        return canFinish;

    }

    /**
     * 注册二维码扫描View
     * 
     * @param qrcodeButton
     * @param activityCls
     */
    public void regQrcodeScanInfo(View qrcodeButton, Class<? extends Activity> activityCls) {
        // The button is hidden or shown as the map page is left or entered; the activity class is
        // read back through getQrcodeActivityCls.
        this.qrcodeButton = qrcodeButton;
        this.qrcodeActivityCls = activityCls;
    }

    /**
     * 二维码扫描成功，将二维码内容传到页面。
     * 
     * @param context
     *            Activity
     * @param condition
     *            条件值。1，请求从后台获取parkCode;其他值，已经获取到parkCode，直接传给页面。
     * @param strCodeContent
     *            parkCode，页面中会显示。
     */
    public void scanCodeSuccess(Activity context, int condition, String strCodeContent,
        OnCodeInfoListener codeInfoListener) {
        // Kept for the QR code task: its dialog uses this activity, and the listener receives the
        // outcome once.
        this.qrcodeActivity = context;
        this.codeInfoListener = codeInfoListener;
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();

        bundle.putString("park_code", strCodeContent);
        msg.setData(bundle);
        // Handled by case 103 on the handler thread. Condition 1 asks the server about the code;
        // any other value passes the text straight to the page.
        msg.what = 103;
        msg.arg1 = condition;
        mHandler.sendMessage(msg);
    }

    /**
     * 设置停车首页URL。
     */
    public void loadHomePage(HomePageCallback homePageCallback) {

        // A null callback keeps the one from an earlier call.
        if (homePageCallback != null) {
            mHomePageCallback = homePageCallback;
            mHomePageCallback.onLoadStart();

        }

        Logger.i(TAG, "loadHomePage called");

        // One result object is filled by whichever of the two callbacks runs and is then passed to
        // onLoadFinish.
        final JsonResult result = new JsonResult();

        HttpBussiness.getIns().getPortalUrl(new NetCallBack(mActivity) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Logger.i(TAG, "onFailure called, arg2=" + responseString + ", arg3=" + throwable.getMessage());

                result.setSuccess(false);
                result.setDescription(throwable.getMessage());

                // The response body is used as the status only when it is a plain integer such as
                // '404'; otherwise the status stays unset.
                try {
                    result.setStatus(Integer.valueOf(responseString));
                } catch (NumberFormatException e) {
                    Logger.i(TAG, "getPortalUrl: status code error!");
                }

                if (mHomePageCallback != null) {
                    mHomePageCallback.onLoadFinish(result);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.i(TAG, "response=" + responseString);
                result.setSuccess(true);
                try {
                    // Expects Status, Description and Params. getString throws when Params is
                    // missing, and the catch then clears Description and Params while Status keeps
                    // the value already read.
                    JSONObject obj = new JSONObject(responseString);
                    result.setStatus(obj.optInt("Status"));
                    result.setDescription(obj.optString("Description"));
                    result.setParams(obj.getString("Params"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setDescription(null);
                    result.setParams(null);
                }

                // Only a present Params is loaded: it goes to case 101, which saves it as
                // homePageUrl and loads it. success stays true whenever the request itself
                // succeeded, even without Params.
                if (wvParkMap != null && result.getParams() != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 101;
                    Bundle data = new Bundle();
                    data.putString("home_page_url", result.getParams());
                    Logger.i("home_page_url", "------->>" + result.getParams());
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

                if (mHomePageCallback != null) {
                    mHomePageCallback.onLoadFinish(result);
                }
            }
        });

    }

    /**
     * 更具车牌号查询车的位置
     * 
     * @param strCarInfoJson
     *            车辆信息
     */
    private void searchCar(String strCarInfoJson) {

        Logger.i(TAG, "searchCar called");

        // An empty JSON ends the search before any state changes.
        if (TextUtils.isEmpty(strCarInfoJson)) {
            Logger.i(TAG, "strCarInfoJson is null or empty!");
            return;
        }

        try {
            // On malformed JSON the car info is left as it was, and nothing else runs.
            analystCarInfo(strCarInfoJson);
        } catch (JSONException e) {
            Logger.i(TAG, "analystCarInfo error!");
            e.printStackTrace();
            return;
        }

        // Without BLE, only the beacon list is fetched. With Bluetooth off, the user is asked
        // first, and the scan and fetch start from onActivityResult with request code 120.
        // Otherwise both start now.
        if (!mBluetoothUtils.isBluetoothLeSupported()) {
            // 判断是否支持BLE功能
            Logger.e(TAG, "当前设备不支持BLE");
            exeGetParkInfoTask();
        } else if (!mBluetoothUtils.isBluetoothOn()) {
            // 确认用户设置
            mBluetoothUtils.askUserToEnableBluetoothIfNeeded();
        } else {
            // 打开蓝牙开关，支持BLE功能，扫描蓝牙设备信息并获取停车场相关信息
            scanIBeacon();
            exeGetParkInfoTask();
        }

        // Runs in all three branches, so map drawing opens even while the user is still being
        // asked to enable Bluetooth.
        mapDraw.openMapDraw();// 转向到地图部分
        isNeedCheckFloorInBleScan = true;
    }

    private void analystCarInfo(String strCarInfo) throws JSONException {

        // 校验JSON格式，格式错误时抛出JSONException
        new JSONObject(strCarInfo);

        // fastjson binds the text into a new CarInfo that replaces the old one whole, dropping any
        // start or route set earlier. The org.json check above makes bad input throw first.
        mCarInfo = JSON.parseObject(strCarInfo, CarInfo.class);
        Logger.i("analystCarInfo", "---------->>>" + JSON.toJSONString(mCarInfo));
    }

    private void exeGetParkInfoTask() {

        // When offline, the call is dropped without notice.
        if (!HttpUtil.isNetWorkConnected(mActivity)) {
            Logger.i(TAG, "network offline! exeGetParkInfoTask: off-line");
            return;
        }

        if (null == mGetParkInfoTask) {
            mGetParkInfoTask = new GetParkInfoTask();
        }
        // If a task is already running, the call does nothing.
        if (mGetParkInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetParkInfoTask.execute();
        }
    }

    /**
     * Shows a loading dialog, requests the park's beacons by the car's parking id, and in
     * onPostExecute posts message 104, which cancels the dialog and loads the map page. The beacon
     * reply is handled by handleGetBeaconInfoResult.
     */
    private class GetParkInfoTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UIUtils.showLoadingProgressDialog(mActivity, R.string.loading_line);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpBussiness.getIns().getBeaconInfo(mCarInfo.getParkingId(),
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Logger.i(TAG, "getBeaconInfo:onSuccess, arg2=" + responseString);
                        handleGetBeaconInfoResult(responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                        Throwable throwable) {

                        Logger.i(TAG, "getBeaconInfo:onFailure,arg2=" + responseString + ", arg3="
                            + throwable.getMessage());
                    }
                });

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Logger.i(TAG, "GetParkInfoTask onPostExecute");
            // 显示绘制的地图
            mHandler.sendEmptyMessageDelayed(104, ONE_THOUSAND_MSE);
            // Nulling the field lets the next exeGetParkInfoTask create a new task.
            mGetParkInfoTask.cancel(true);
            mGetParkInfoTask = null;
        }

    }

    /**
     * Only Status 200 with a non-empty Params array replaces the stored beacons. Other statuses,
     * parse errors or an empty list leave the database untouched.
     */
    private void handleGetBeaconInfoResult(String response) {
        ArrayList<IBeaconCollect> beaconList = null;
        try {
            Logger.i(TAG, "handleGetBeaconInfoResult:start to analyst json");
            JSONObject obj = new JSONObject(response);
            int status = obj.optInt("Status");
            if (200 == status) {
                String params = obj.optString("Params");
                beaconList = (ArrayList<IBeaconCollect>) JSON.parseArray(params,
                    IBeaconCollect.class);
                if (beaconList != null) {
                    Logger.i(TAG,
                        "handleGetBeaconInfoResult:iBeaconCollects.size()" + beaconList.size());
                }
            }
        } catch (JSONException mJSONException) {
            mJSONException.printStackTrace();
        } catch (JsonSyntaxException mJsonSyntaxException) {
            mJsonSyntaxException.printStackTrace();
        }
        Logger.i(TAG, "handleGetBeaconInfoResult:analyst finished");
        if (beaconList != null && beaconList.size() > 0) {
            for (IBeaconCollect beacon : beaconList) {
                // Each beacon is tagged with the car's park id before it is saved.
                beacon.setParkID(mCarInfo.getParkID());
            }
            // The first beacon's UUID becomes the global Config.uuid.
            Config.uuid = beaconList.get(0).getUuid();
            // Delete, then save, so the table holds only this park's list. The size read back
            // afterwards is only logged.
            DbService.getInstance().deleteAllIBeaconCollect();
            DbService.getInstance().saveIBeaconCollectLists(beaconList);

            int size = DbService.getInstance().loadAllIBeaconCollect().size();
            Logger.i(TAG, "saveIBeaconCollectLists success, size=" + size);

        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i(TAG, "onActivityResult:requestCode=" + requestCode + ", resultCode=" + resultCode);
        // The answer to the Bluetooth prompt (request code 120) starts the scan and the fetch.
        switch (requestCode) {
            case 120:
                // 打开蓝牙后的返回结果
                scanIBeacon();
                exeGetParkInfoTask();
                break;
            default:
                break;
        }
    }

    public String getGeoServerInfoByFloorId() {
        // Returns the whole CarInfo serialised as JSON.
        return JSON.toJSONString(mCarInfo);
    }

    private String reverseLocationValue(String location) {
        // Swaps the two comma-separated parts, so '30.1,120.2' becomes '120.2,30.1'. The input
        // needs at least one comma, or arr[1] throws.
        String[] arr = location.split(",");
        return arr[1] + "," + arr[0];
    }

    @SuppressLint("NewApi")
    private void scanIBeacon() {
        if (Config.IS_AFTER_API_18) {
            // The first batching pass, message 111, is scheduled only when the scan actually
            // started; each pass then schedules the next.
            boolean scanSuccess = mBluetoothUtils.getBluetoothAdapter().startLeScan(mLeScanCallback);
            if (!scanSuccess) {
                Logger.e(TAG, "扫描IBeacon设备失败");
            } else {
                mHandler.sendEmptyMessageDelayed(111, BLE_ORIGON_DATA_FREQUENT);
            }
        }
    }

    @SuppressLint("NewApi")
    private void stopScan() {
        if (Config.IS_AFTER_API_18) {
            mBluetoothUtils.getBluetoothAdapter().stopLeScan(mLeScanCallback);
            // Removing the pending 111 ends the batching loop along with the scan.
            mHandler.removeMessages(111);
        }
    }

    private boolean isScanningBeacon() {

        // Reports the adapter's isDiscovering state; onResume and case 109 depend on it.
        boolean isScanning = mBluetoothUtils.getBluetoothAdapter().isDiscovering();

        Logger.i(TAG, "isScanningBeacon return " + isScanning);

        return isScanning;
    }

    public boolean checkBluetooth() {
        // Returns false only when BLE is unsupported. When Bluetooth is off it asks the user and
        // still returns true.
        if (!mBluetoothUtils.isBluetoothLeSupported()) {
            // 判断是否支持BLE功能
            Logger.e(TAG, "您的设备不支持Ble!");
            return false;
        } else if (!mBluetoothUtils.isBluetoothOn()) {
            // 确认用户设置
            mBluetoothUtils.askUserToEnableBluetoothIfNeeded();
            return true;
        }
        return true;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void onResume() {

        // reload mapDraw
        mapDraw.openMapDraw();

        // 当前界面显示IBeacon扫描结果
        if ((isCurrentCarNumSearch || isCurrentMapShown)) {
            // Scans again only when Bluetooth is on and isScanningBeacon reports no scan running.
            if (mBluetoothUtils.isBluetoothOn() && !isScanningBeacon()) {
                // 打开蓝牙开关，支持BLE功能，扫描蓝牙设备信息
                scanIBeacon();
            }
        }

        if (isQrcodeLocation) {
            // Removing a pending 109 first avoids a duplicate, since 110 posts a fresh one.
            mHandler.removeMessages(109);
            sendQrcodeLocationMsg();
        }
    }

    public void onPause() {

        // 关闭绘制图层
        mapDraw.closeMapDraw();

        // 扫描IBeacon功能打开的话，onPause的时候需要关闭
        if ((isCurrentCarNumSearch || isCurrentMapShown)) {
            stopScan();
        }

        mHandler.removeMessages(109);
    }

    public void onDestory() {
        // 清楚handler中相关消息
        mHandler.removeCallbacksAndMessages(null);

        if (mGetParkInfoTask != null) {
            mGetParkInfoTask.cancel(true);
            mGetParkInfoTask = null;
        }

        if (mGetQrCodeInfoTask != null) {
            mGetQrCodeInfoTask.cancel(true);
            mGetQrCodeInfoTask = null;
        }
    }

    /**
     * 查找路径任务
     * 
     * @param floorIdsearch
     *            起点楼层ID
     * @param latitude
     *            起点纬度
     * @param longitude
     *            起点经度
     */
    public void exeGetSearchRoutesInfoTask(int floorIdsearch, double latitude, double longitude) {

        // When offline, the user gets a toast and no task starts.
        if (!HttpUtil.isNetWorkConnected(mActivity)) {
            Toaster.showShort(getActivity(), getActivity().getString(R.string.net_notavaible));
            Logger.i(TAG, "network offline! exeGetSearchRoutes : off-line");
            return;
        }

        if (null == mGetSearchInfoTask) {
            // The task captures the floor, the start and the car's record code when it is created.
            mGetSearchInfoTask = new GetSearchRoutesInfoTask(floorIdsearch, latitude, longitude,
                mCarInfo.getRecordSyscode());
        }
        if (mGetSearchInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The title shows the 'finding' text while the task runs, and onPostExecute restores
            // the find-car title.
            mOnTitleChangedListener.onTitleChanged(getActivity().getResources().getString(
                R.string.title_finding));
            mGetSearchInfoTask.execute();
        }
    }

    /**
     * Requests a route from the given start point. The reply sets the start, floors and route in
     * mCarInfo. onPostExecute then centres the map, posts 110, draws the line and restores the
     * title.
     */
    private class GetSearchRoutesInfoTask extends AsyncTask<Void, Void, Boolean> {

        private int sFloorId;

        private double startLng;

        private double startLat;

        private String recordSyscode;

        /**
         * Arguments arrive as latitude then longitude.
         */
        public GetSearchRoutesInfoTask(int sFloorId, double lat, double lng, String recordSyscode) {
            this.sFloorId = sFloorId;
            this.startLng = lng;
            this.startLat = lat;
            this.recordSyscode = recordSyscode;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            HttpBussiness.getIns().getSearchRoutes(sFloorId, startLat, startLng, recordSyscode,
                new TextHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                        Throwable throwable) {

                        Toaster.showShort(mActivity, R.string.search_router_failure);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Logger.i(TAG, "getSearchRoutes:onSuccess, s=" + responseString);

                        // 加工返回码
                        String param = handleParkQrcodeInfo(responseString);

                        // An empty string means the status was not 200 or the reply did not parse.
                        if (param == null || "".equals(param)) {
                            Toaster.showShort(mActivity, R.string.search_router_failure);

                        } else {
                            codeInfo = JSON.parseObject(param, CodeInfo.class);
                            ArrayList<Double> startLoctions = new ArrayList<Double>();
                            // The reply's start is stored as latitude then longitude; for example,
                            // searchLat '30.5' and searchLong '120.1' give [30.5, 120.1].
                            // parseDouble throws on a missing or non-numeric value.
                            startLoctions.add(Double.parseDouble(codeInfo.getSearchLat()));
                            startLoctions.add(Double.parseDouble(codeInfo.getSearchLong()));
                            mCarInfo.setStartLocation(startLoctions);
                            mCarInfo.seteFloorId(codeInfo.geteFloorId());

                            // location keeps the start that the request was sent with, not the one
                            // in the reply.
                            location = new double[] { startLat, startLng };
                            mCarInfo.setsFloorId(codeInfo.getsFloorId());
                            mCarInfo.setRoute(codeInfo.getRoute());
                        }
                    }
                });

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            String line = JSON.toJSONString(mCarInfo);

            mapDraw.setMapCenter();

            sendQrcodeLocationMsg();

            // 画出图
            mapDraw.drawBluetoothLine();
            // Nulling the field lets the next exeGetSearchRoutesInfoTask build a task with new
            // coordinates.
            mGetSearchInfoTask.cancel(true);
            mGetSearchInfoTask = null;
            mOnTitleChangedListener.onTitleChanged(getActivity().getResources().getString(
                R.string.title_find_car));
        }
    }

    /**
     * 执行一个获取二维码Info的任务
     * 
     * @param params
     *            二维码
     */
    private void exeGetQrCodeInfoTask(String params) {

        if (!HttpUtil.isNetWorkConnected(mActivity)) {
            Toaster.showShort(getActivity(), getActivity().getString(R.string.net_notavaible));
            Logger.i(TAG, "network offline! exeGetQrCodeInfoTask: off-line");
            return;
        }

        if (null == mGetQrCodeInfoTask) {
            // The scanned content is captured when the task is created.
            mGetQrCodeInfoTask = new GetQrCodeInfoTask(params);
        }
        if (mGetQrCodeInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
            mGetQrCodeInfoTask.execute();
        }
    }

    /**
     * 二维码详情
     * 
     */
    private class GetQrCodeInfoTask extends AsyncTask<Void, Void, Boolean> {

        private String qrcodeContent = "";

        /**
         * Set by the reply callbacks and read in onPostExecute to choose the listener outcome. It
         * starts as false, so no reply counts as a failure.
         */
        private boolean isSuccess = false;

        public GetQrCodeInfoTask(String qrcode) {
            qrcodeContent = qrcode;
        }

        private boolean isSameFloor;

        private QrcodeInfo mQrcodeInfo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog shows on the scanning activity and is cancelled in onPostExecute.
            UIUtils.showLoadingProgressDialog(qrcodeActivity, R.string.loading);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Sends the scanned content together with the car's record code.
            HttpBussiness.getIns().getQrCodeInfo(qrcodeContent, mCarInfo.getRecordSyscode(),
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        Logger.i(TAG, "getQrCodeInfo:onSuccess, arg2=" + responseString);
                        // 加工返回码
                        String param = handleParkQrcodeInfo(responseString);

                        // 判断是否是正确的二维码
                        if (param == null || "".equals(param)) {
                            Toaster.showShort(mActivity, "二维码扫描失败");

                        } else {
                            // 更新mCarInfo
                            codeInfo = JSON.parseObject(param, CodeInfo.class);
                            ArrayList<Double> startLoctions = new ArrayList<Double>();
                            startLoctions.add(Double.parseDouble(codeInfo.getSearchLat()));
                            startLoctions.add(Double.parseDouble(codeInfo.getSearchLong()));
                            mCarInfo.setStartLocation(startLoctions);
                            // Here location takes the start from the reply, unlike in the route
                            // task.
                            location = new double[] {
                                    Double.parseDouble(codeInfo.getSearchLat()),
                                    Double.parseDouble(codeInfo.getSearchLong()) };
                            mCarInfo.setsFloorId(codeInfo.getsFloorId());
                            mCarInfo.setRoute(codeInfo.getRoute());
                        }

                        // This is true only when Params was returned; an empty Params counts as a
                        // failure.
                        isSuccess = param != null && !"".equals(param);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                        Throwable throwable) {
                        Logger.i(TAG,
                            "getQrCodeInfo:onFailure,arg2=" + responseString + ", arg3="
                                + throwable.getMessage());
                        isSuccess = false;
                    }
                });

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            UIUtils.cancelProgressDialog();
            String line = JSON.toJSONString(mCarInfo);

            // Centring and the navigation line run whether or not the code was valid, using
            // whatever mCarInfo holds.
            sendQrcodeLocationMsg();

            mapDraw.drawNavigationLine(line);
            // The listener gets one result and is then dropped, so it hears from a scan only once.
            // A failure reports ERR_CODE_ERROR, which is 2.
            if (null != codeInfoListener) {
                boolean isQrcodeOk;
                int errCode;

                if (isSuccess) {
                    isQrcodeOk = true;
                    errCode = OnCodeInfoListener.DEFAULT;
                    codeInfoListener.onCodeInfoChecked(isQrcodeOk, errCode);
                } else {
                    isQrcodeOk = false;
                    errCode = OnCodeInfoListener.ERR_CODE_ERROR;
                    codeInfoListener.onCodeInfoChecked(isQrcodeOk, errCode);
                }
                codeInfoListener = null;
            }
            // Nulling the field lets the next scanned code start a new task.
            mGetQrCodeInfoTask.cancel(true);
            mGetQrCodeInfoTask = null;
        }

    }

    /**
     * @return CarInfo 车的信息
     */
    public CarInfo getCarInfo() {
        return mCarInfo;
    }

    /**
     * 获取可查询的车
     * 
     * @return String 成功发现车才有结果
     */
    public String getCodeSuccess() {

        // Needs a start location with at least one element. When the first coordinate is non-zero,
        // the info is serialised and the start is then reset to [0,0], so the next call returns
        // null until a new reply sets it. For example, a start of [30.5,120.1] returns its JSON
        // once, and a second call returns null.
        if (mCarInfo.getStartLocation().get(0).doubleValue() != 0d) {
            String line = JSON.toJSONString(mCarInfo);
            ArrayList<Double> list = new ArrayList<Double>();
            list.add(0d);
            list.add(0d);
            mCarInfo.setStartLocation(list);
            return line;
        }
        return null;
    }

    /**
     * @return String 车辆信息的JSON
     */
    public String getSearchBluetooth() {
        // The title update is posted to the handler, so it runs on the handler's thread whatever
        // thread calls this method.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mOnTitleChangedListener.onTitleChanged("找车");
            }
        });
        String line = JSON.toJSONString(mCarInfo);
        return line;
    }

    public boolean isCurrentMapShown() {
        return isCurrentMapShown;
    }

    public boolean isCurrentCarNumSearch() {
        return isCurrentCarNumSearch;
    }

    public boolean isNeedCheckFloorInBleScan() {
        return isNeedCheckFloorInBleScan;
    }

    public Class<? extends Activity> getQrcodeActivityCls() {
        return qrcodeActivityCls;
    }

    public MsgHandler getHandler() {
        return mHandler;
    }

    public void setOnTitleChangedListener(OnTitleChangedListener mOnTitleChangedListener) {
        this.mOnTitleChangedListener = mOnTitleChangedListener;
    }

    /**
     * 刷新地图中心
     */
    private void sendQrcodeLocationMsg() {
        // Message 110 centres the map and then posts 109.
        mHandler.sendEmptyMessage(110);
    }

    /**
     * 处理接口返回的二维码信息
     * 
     * @param params
     *            接口返回的JSON
     * @return String 返回码为200时的Params内容，否则为空字符串
     */
    private String handleParkQrcodeInfo(String params) {
        Logger.i("handleParkQrcodeInfo", "-------->>>>>>>>>>" + params);
        // Returns Params as it is when Status is 200, and an empty string otherwise. resultParams
        // is set before the Gson parse, so a Params that fails to parse as QrcodeInfo is still
        // returned.
        String resultParams = "";
        try {
            JSONObject obj = new JSONObject(params);
            int status = obj.optInt("Status");
            if (200 == status) {
                Type type = new TypeToken<QrcodeInfo>() {}.getType();
                Gson gson = new Gson();
                resultParams = obj.optString("Params");
                QrcodeInfo mQrcodeInfo = gson.fromJson(obj.optString("Params"), type);

            }
        } catch (JSONException mJSONException) {
            mJSONException.printStackTrace();

        } catch (JsonSyntaxException mJsonSyntaxException) {
            mJsonSyntaxException.printStackTrace();

        }
        return resultParams;

    }

    private void clearWebViewCache() {

        wvParkMap.clearCache(true);
        wvParkMap.clearHistory();
    }

    /**
     * 将文本转换为JavaScript字符串字面量的内容，非字母数字字符以\\uXXXX形式表示。
     */
    private static String escapeJsString(String value) {
        // Letters and digits pass through. Every other UTF-16 char becomes a backslash, u and four
        // hex digits: c | 0x10000 forces five hex digits, and substring(1) drops the leading 1.
        // For example, a quote (0x27) gives '10027' and then '0027'. This keeps the text from
        // ending the quoted argument in inputCode('%s').
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        return sb.toString();
    }

    public void queryWxPayResult(String userId, String billIndexCode, TextHttpResponseHandler callBack) {
        // The query carries an empty session id, the user id, json as the mime type and the bill
        // index code. It goes over HTTPS to the host from Config, and the reply reaches callBack
        // through AsyncHttpExecute with a SyncHttpClient.
        RequestParams params = new RequestParams();
        SyncHttpClient httpClient = new SyncHttpClient();
        params.put(QUERYWXPAY.SESSIONID, "");
        params.put(QUERYWXPAY.UERID, userId);
        params.put(QUERYWXPAY.MIME_TYPE, "json");
        params.put(QUERYWXPAY.BILLINDEXCODE, billIndexCode);
        String url = "https://" + Config.getMspHost() + "/msp/mobile/queryWxpayOrder";
        Logger.i(TAG, "queryWxpayOrder:url--->" + url + "?" + params.toString());
        AsyncHttpExecute.getIns().execute(url, params, callBack, httpClient);
    }

    /**
     * 跳转到该APP对应的首页
     */
    public String getParkHomePageUrl() {
        return "";
    }

    /**
     * Dispatches every message code on the thread that mHandler is bound to, so UI, map and scan
     * work run one at a time.
     */
    @SuppressLint("HandlerLeak")
    public class MsgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 107: {
                    // 107 steps back in WebView history and ignores the result.
                    goBack();
                    break;
                }
                case 103: {
                    // 二维码扫描结果
                    Bundle bundle = msg.getData();
                    String codeContent = bundle.getString("park_code");
                    Logger.i(TAG, "codeContent:" + codeContent);
                    int condition = msg.arg1;
                    // An empty code reports failure with code 2. Condition 1 queries the server;
                    // any other condition reports success at once and passes the escaped text to
                    // the page's inputCode.
                    if (!TextUtils.isEmpty(codeContent)) {
                        if (1 == condition) {
                            exeGetQrCodeInfoTask(codeContent);
                        } else {
                            if (null != codeInfoListener) {
                                codeInfoListener.onCodeInfoChecked(true,
                                    OnCodeInfoListener.DEFAULT);
                            }
                            wvParkMap.loadUrl(String.format("javascript:inputCode('%s')",
                                escapeJsString(codeContent)));
                        }
                    } else {

                        if (null != codeInfoListener) {
                            codeInfoListener.onCodeInfoChecked(false, 2);
                        }
                    }
                }

                    break;
                case 104: {
                    // 显示绘制的地图
                    UIUtils.cancelProgressDialog();
                    // 104 cancels the loading dialog, loads the bundled map page, shows the scan
                    // button, marks the map as current and schedules 106 after 30 s (30 × 1000
                    // ms).
                    wvParkMap.loadUrl("file:///android_asset/ol3/ol3.html");
                    if (null != qrcodeButton) {
                        qrcodeButton.setVisibility(View.VISIBLE);
                    }

                    isCurrentCarNumSearch = false;
                    isCurrentMapShown = true;

                    mHandler.sendEmptyMessageDelayed(106, 30
                        * ONE_THOUSAND_MSE);
                }

                    break;
                case 110: {
                    // 刷新地图中心
                    mapDraw.setMapCenter();
                    // Posts 109 right after centring.
                    sendEmptyMessage(109);
                }
                    break;

                case 109: {

                    // 109 ends QR code positioning when a scan is reported to be running.
                    if (isQrcodeLocation && isScanningBeacon()) {
                        // 蓝牙扫描中，退出二维码定位
                        isQrcodeLocation = false;
                    }

                }
                    break;
                case 108:
                    // 108 reloads the home page saved by 101, and does nothing before an address
                    // has arrived.
                    if (!TextUtils.isEmpty(homePageUrl)) {
                        wvParkMap.loadUrl(homePageUrl);
                    }
                    break;
                case 101: {
                    // 设置首页地址

                    Bundle data = msg.getData();

                    // 101 saves and loads the portal address and hides the scan button, which is
                    // shown only on the map page.
                    if (data != null && !TextUtils.isEmpty(data.getString("home_page_url"))) {
                        homePageUrl = data.getString("home_page_url");
                        wvParkMap.loadUrl(homePageUrl);
                        if (qrcodeButton != null) {
                            qrcodeButton.setVisibility(View.GONE);
                        }

                    }
                    break;
                }
                case 102: {
                    // 车牌号查找
                    String strJson = (String) msg.obj;

                    // 102 starts a plate search with the JSON string in msg.obj.
                    if (!TextUtils.isEmpty(strJson)) {
                        searchCar(strJson);
                    }
                    break;
                }

                case 111: {

                    Logger.i(TAG, "BLE_ORIGIN_SEARCH_RESULT called");

                    synchronized (originBeaconDataList) {

                        // 111 copies the raw beacons into mDeviceStore under the list lock. The
                        // store goes to MapDraw and is emptied only when it holds more than three,
                        // and the raw list is also emptied only above three. So with, say, three
                        // raw beacons, they stay in the list for the next pass.
                        final int beaconListLength = originBeaconDataList.size();
                        if (beaconListLength > 0) {

                            for (iBeaconClass.iBeacon beacon : originBeaconDataList) {
                                mDeviceStore.addDevice(beacon);
                            }

                            if (mDeviceStore.size() > 3) {
                                mapDraw.setDeviceStore(mDeviceStore);

                                mDeviceStore.clear();
                            }

                            if (originBeaconDataList.size() > 3) {
                                originBeaconDataList.clear();
                            }
                        }
                    }

                    // Message 4 then updates the map parameters at once, and 111 reposts itself
                    // every 1500 ms until stopScan or onDestory removes it.
                    mHandler.sendEmptyMessage(4);
                    sendEmptyMessageDelayed(111, BLE_ORIGON_DATA_FREQUENT);
                    break;

                }
                case 4: {
                    // 更新地图参数
                    mapDraw.updateMapParams();
                    break;
                }

                case 2: {
                    // 2 expects a BlsScale in msg.obj; any other type throws ClassCastException.
                    BlsScale mBlsScale = (BlsScale) msg.obj;
                    mapDraw.setScale(mBlsScale);

                    break;
                }

                case 3: {

                    // 3 expects a Double direction in msg.obj. The map is turned to it first, and
                    // the move animation is drawn after.
                    Double direction = (Double) msg.obj;
                    mapDraw.setMapDirection(direction);
                    mapDraw.drawMoveAnimation();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
