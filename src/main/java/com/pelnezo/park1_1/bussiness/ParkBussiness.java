/*
 * Drives one WebView that hosts the parking web pages, through a single shared instance that must
 * get an Activity and WebView from init before any page is loaded. Page scripts reach native code
 * through a registered interface object that is given MsgHandler, whose numbered messages open the
 * car search screen, pass scanned codes into the page, load the home page or step back in history.
 * On every finished page the WebViewClient records the current and previous URLs and derives from
 * them flags, titles and qrcode button visibility, which callers read through the getters.
 * loadHomePage fetches the portal URL over HTTP and hands it to the handler, and onBack decides
 * whether the host screen may close.
 */
package com.pelnezo.park1_1.bussiness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.example.bluetooth.le.iBeaconClass;
import com.pelnezo.application.Config;
import com.pelnezo.asynchttp.AsyncHttpExecute;
import com.hikvision.master.asynchttp.NetCallBack;
import com.pelnezo.db.IBeaconDeviceStore;
import com.pelnezo.db.bean.GeoServerInfoCollect;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.IOnLoadPage;
import com.pelnezo.park1_1.MapParkActivity;
import com.pelnezo.park1_1.WebAppInterface;
import com.pelnezo.park1_1.bean.CarInfo;
import com.pelnezo.park1_1.bean.CodeInfo;
import com.pelnezo.park1_1.bean.JsonResult;
import com.pelnezo.utils.BluetoothUtils;
import com.pelnezo.utils.CommonUtil;
import com.hikvision.master.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkBussiness {

    private static final String TAG = ParkBussiness.class.getName();

    private Activity mActivity;

    private WebView wvParkMap;

    private AlertDialog floorDialog;

    private static final String APP_CACAHE_DIRNAME = "/webcache";
    private static final String SUB_URL_HOME_PAGE = "app_index.html";
    private static final String SUB_URL_MAP = "/ol3/ol3.html";
    private static final String SUB_URL_FIND_CAR = "app_find_car.html";
    private static final String SUB_URL_ORDER_CARPORT = "app_order_carport.html";
    private static final String SUB_URL_PAY = "app_pay.html";

    /**
     * 信标原始数据的发送频率，1.5s一次
     */
    private final int BLE_ORIGON_DATA_FREQUENT = 1500;
    /**
     * 一秒
     */
    private final int ONE_THOUSAND_MSE = 1000;

    private CarInfo mCarInfo = new CarInfo();

    private ArrayList<GeoServerInfoCollect> geoServerInfoList = null;

    /**
     * Created in the private constructor with the no-argument Handler constructor, so it binds to
     * the Looper of the thread that first calls getIns, and every message below runs on that
     * thread.
     */
    private final MsgHandler mHandler;

    private final ArrayList<iBeaconClass.iBeacon> originBeaconDataList;

    /**
     * Cases 102, 103 and 101 do nothing when their payload string is empty; 107 carries no payload
     * and 108 depends only on the cached homePageUrl.
     */
    public class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            // 查询车辆
            case 102:
                // The car JSON must arrive in msg.obj as a String, otherwise the cast throws
                // ClassCastException.
                String strJson = (String) msg.obj;
                if (!TextUtils.isEmpty(strJson)) {
                    searchCar(strJson);
                }
                break;
            // 扫码定位
            case 103:
                String codeContent = msg.getData().getString("park_code");
                Logger.i(TAG, "codeContent:" + codeContent);
                int codeCondition = msg.arg1;
                if (!TextUtils.isEmpty(codeContent)) {
                    // The listener stored by the latest scanCodeSuccess is told success with
                    // DEFAULT before the page has seen the code. Quoting turns a code such as ab"c
                    // into "ab\"c", so inputCode receives exactly one string argument.
                    if (codeInfoListener != null) {
                        codeInfoListener.onCodeInfoChecked(true, OnCodeInfoListener.DEFAULT);
                    }
                    // 以JS字符串字面量传入，避免扫码内容被当作脚本执行
                    wvParkMap.loadUrl(String.format("javascript:inputCode(%s)",
                            JSONObject.quote(codeContent)));
                }
                break;
            // 加载首页
            case 101:
                Bundle data = msg.getData();
                if (data == null || TextUtils.isEmpty(data.getString("home_page_url"))) {
                    break;
                }
                // Cached so message 108 can reload the same page after a cancelled scan.
                homePageUrl = data.getString("home_page_url");
                wvParkMap.loadUrl(homePageUrl);
                // Hidden because the home page is not the map page; onPageFinished shows the
                // button again when a map URL finishes loading.
                if (qrcodeButton != null) {
                    qrcodeButton.setVisibility(View.GONE);
                }
                break;
            // 网页历史回退
            case 107:
                // The return value is dropped, so with no back history this message changes
                // nothing.
                goBack();
                break;
            // 取消扫码，重新加载首页
            case 108:
                // Before any successful loadHomePage the URL is null and the message is ignored.
                if (!TextUtils.isEmpty(homePageUrl)) {
                    wvParkMap.loadUrl(homePageUrl);
                }
                break;
            default:
                break;
            }
        }
    };

    private static ParkBussiness mParkBussiness;

    /**
     * The lock makes the lazy creation happen once; because the constructor creates a Handler, the
     * first call must come from a thread that has a Looper.
     */
    public static synchronized ParkBussiness getIns() {
        if (mParkBussiness == null) {
            mParkBussiness = new ParkBussiness();
        }
        return mParkBussiness;
    }

    private ParkBussiness() {
        mHandler = new MsgHandler();
        originBeaconDataList = new ArrayList<iBeaconClass.iBeacon>();
    }

    /**
     * A later call replaces the Activity, WebView and BluetoothUtils and installs a new interface
     * object and new clients on the new WebView.
     */
    public void init(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.wvParkMap = webView;
        mBluetoothUtils = new BluetoothUtils(mActivity);

        initWebView();
    }

    /**
     * Full width, 24 pixels high, placed at x 0 and y -7 in AbsoluteLayout coordinates, and added
     * as a child of the WebView so it overlays the top of the page.
     */
    private void initProgressBar() {
        // 实例化进度条
        progressbar = new ProgressBar(mActivity, null,
                android.R.attr.progressBarStyleHorizontal);
        // 设置幕布距离底部的距离
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, 24, 0, -7));
        wvParkMap.addView(progressbar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSet = wvParkMap.getSettings();
        /**
         * 开启JAVA水本执行
         */
        webSet.setJavaScriptEnabled(true);
        webSet.setDefaultTextEncodingName("UTF-8");
        // Every page and resource is fetched from the network, never from the WebView cache.
        webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

        /**
         * 注册供JS调用的本地JAVA对象
         */
        WebAppInterface mWebAppInterface = new WebAppInterface(mActivity, mHandler);
        // Page scripts call the object under this name; it is handed mHandler, the handler whose
        // message codes are handled above.
        wvParkMap.addJavascriptInterface(mWebAppInterface,
                "HIKVISION_PARK_LIB_ANDROID");

        // Must come before the chrome client is set, because onProgressChanged dereferences
        // progressbar.
        initProgressBar();
        wvParkMap.setWebViewClient(new WebViewClient() {
            /*
             * 重写此方法表明点击平台服务器和本地页面的链接还在当前的webview里跳转，其他网站的链接用系统的浏览器打开
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that CommonUtil consumes leave this WebView; any other URL stays here and
                // is stored in webviewUrl at once, before the page has loaded.
                if (CommonUtil.openOutsideLink(mActivity, url)) {
                    return true;
                }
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

                // Example: going from a URL containing /ol3/ol3.html to one containing
                // app_index.html makes the previous URL the map and the current one the index, so
                // the block below runs.
                webviewPreviousUrl = loadedUrl;
                webviewUrl = url;
                loadedUrl = url;

                // Both flags are plain substring tests, so any URL that contains the fragment
                // counts, query string included.
                isCurrentCarNumSearch = webviewUrl.contains(SUB_URL_FIND_CAR);
                isCurrentMapShown = webviewUrl.contains(SUB_URL_MAP);

                if (!TextUtils.isEmpty(webviewPreviousUrl)
                        && webviewPreviousUrl.contains(SUB_URL_MAP)
                        && !webviewUrl.contains(SUB_URL_MAP)) {
                    // Leaving the map drops every pending message on the shared handler, so a
                    // queued scan or page message is discarded, and resets the qrcode state.
                    onDestory();
                    if (qrcodeButton != null
                            && qrcodeButton.getVisibility() == View.VISIBLE) {
                        qrcodeButton.setVisibility(View.GONE);
                    }
                    isQrcodeLocation = false;
                }

                // Together with the block above, the button is visible exactly while a map page is
                // the last finished page, given it was registered.
                if (isCurrentMapShown && qrcodeButton != null) {
                    qrcodeButton.setVisibility(View.VISIBLE);
                }

                // Only the find-car and home pages get fixed titles from string resources; other
                // pages are titled only through onReceivedTitle.
                if (isCurrentCarNumSearch && mOnTitleChangedListener != null) {
                    mOnTitleChangedListener.onTitleChanged(getActivity()
                            .getResources().getString(R.string.title_find_car));
                }
                if (webviewUrl.contains(SUB_URL_HOME_PAGE) && mOnTitleChangedListener != null) {
                    mOnTitleChangedListener.onTitleChanged(getActivity()
                            .getResources().getString(R.string.park_title));
                }
                super.onPageFinished(view, url);
            }
        });

        wvParkMap.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    final JsResult result) {

                // The page script stays blocked until confirm is called; returning true claims the
                // alert, and setCancelable(false) leaves the OK button as the only way to release
                // it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(R.string.ok_button,
                        new DialogInterface.OnClickListener() {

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

            /*
             * 加载js的进度
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // At 100 the bar hides; any lower value shows it with that percentage.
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
                if (mOnTitleChangedListener != null) {
                    mOnTitleChangedListener.onTitleChanged(title);
                }
            }
        });

    }

    /**
     * 物理返回按键处理<br/>
     * 预约车位页面交由网页处理返回操作，返回按键不退出；首页或无法回退时可以退出
     * 
     * @return 是否可以退出
     */
    public boolean onBack() {
        Logger.i(TAG, "onBack called");
        boolean canFinish = false;

        if (!TextUtils.isEmpty(webviewUrl)
                && webviewUrl.contains(SUB_URL_ORDER_CARPORT)) {
            Logger.i(TAG, "onBack: handling yu_yue_che_wei");
            wvParkMap.loadUrl("javascript:wenBack()");
        } else if (!TextUtils.isEmpty(webviewUrl) && webviewUrl.contains(SUB_URL_PAY)) {
            Logger.i(TAG, "onBack: handling app_pay");
            wvParkMap.goBack();
        } else {
            // Because && binds tighter than ||, goBack runs only when the current URL is not the
            // home page. Trace: on app_order_carport.html the page's wenBack runs and false is
            // returned; on app_pay.html the WebView steps back and false is returned; on
            // app_index.html true is returned without navigating; elsewhere, including a null URL,
            // goBack steps back and returns false, or returns true when history is empty.
            canFinish = !TextUtils.isEmpty(webviewUrl) && webviewUrl.contains(SUB_URL_HOME_PAGE)
                    || goBack();
        }
        return canFinish;
    }

    /**
     * Returns true only when the WebView has no history to go back to.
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
     * Written only by message 101, so it holds the last portal URL that was actually loaded.
     */
    private String homePageUrl;

    private CodeInfo codeInfo;

    /**
     * 二维码信息是否是定位类
     */
    private boolean isQrcodeLocation;

    /**
     * Replaced on each scanCodeSuccess; message 103 calls it once per non-empty code.
     */
    private OnCodeInfoListener codeInfoListener;

    private IBeaconDeviceStore deviceStore;
    /**
     * 判断当前信息的显示，还是查询车辆
     */
    private boolean isCurrentCarNumSearch;
    /**
     * 判断当前页的url
     */
    private String webviewUrl;
    /**
     * 上一个url
     */
    private String webviewPreviousUrl;
    /**
     * 上一次加载完成的url；链接跳转时shouldOverrideUrlLoading已把webviewUrl改成新地址
     */
    private String loadedUrl;
    private boolean isCurrentMapShown;
    private boolean isNeedCheckFloorInBleScan;
    private ProgressBar progressbar;
    private View qrcodeButton;
    private Class<? extends Activity> qrcodeActivityCls;

    private Activity qrcodeActivity;

    private JSONArray optJSONObject;

    private double[] location;

    private BluetoothUtils mBluetoothUtils;

    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    private IOnLoadPage onLoadPage;

    private IBeaconDeviceStore mDeviceStore;

    private HomePageCallback mHomePageCallback;

    public interface OnCodeInfoListener {

        /**
         * Sent together with success true by message 103.
         */
        int DEFAULT = -1;
        /**
         * 二维码与起始楼层不一致，成功识别二维码，但是不能定位
         */
        int ERR_NOT_SAME_FLOOR = 1;
        /**
         * 二维码有误
         */
        int ERR_CODE_ERROR = 2;

        void onCodeInfoChecked(boolean isSuccess, int errorCode);
    }

    /**
     * A given callback is kept and told onLoadStart at once; a null argument leaves any earlier
     * callback in place, and that one still receives onLoadFinish.
     */
    public void loadHomePage(final HomePageCallback homePageCallback) {
        if (homePageCallback != null) {
            mHomePageCallback = homePageCallback;
            mHomePageCallback.onLoadStart();
        }

        Logger.i(TAG, "loadHomePage called");
        final JsonResult result = new JsonResult();
        // Both paths fill the same JsonResult and end by passing it to the stored callback.
        HttpBussiness.getIns().getPortalUrl(new NetCallBack(mActivity) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                Logger.i(TAG, "onFailure called, arg2=" + responseString + ", arg3=" + throwable.getMessage());
                result.setSuccess(false);
                result.setDescription(throwable.getMessage());
                // The response text is parsed as a status number; non-numeric text leaves the
                // status unset on this path.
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
                // Success means only that the request succeeded. A body with Status 0 and Params
                // holding a URL posts message 101 with that URL; a body without Params throws in
                // getString, so description and params become null and no page load is posted.
                result.setSuccess(true);
                try {
                    JSONObject obj = new JSONObject(responseString);
                    result.setStatus(obj.optInt("Status"));
                    result.setDescription(obj.optString("Description"));
                    result.setParams(obj.getString("Params"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setDescription(null);
                    result.setParams(null);
                }

                // The load is posted to mHandler rather than run here, so loadUrl runs on the
                // handler's thread; the wvParkMap check skips it when init has not run.
                if (wvParkMap != null && result.getParams() != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 101;
                    Bundle data = new Bundle();
                    data.putString("home_page_url", result.getParams());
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
     * The unparsed JSON string is passed to MapParkActivity as the carInfo extra.
     */
    private void searchCar(String strCarInfoJson) {
        Intent intent = new Intent(mActivity, MapParkActivity.class);
        intent.putExtra("carInfo", strCarInfoJson);
        mActivity.startActivity(intent);
    }

    /**
     * Removes all pending messages and callbacks from the shared handler, including those posted
     * through the page interface; the WebView itself is left as is.
     */
    public void onDestory() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public interface OnTitleChangedListener {

        void onTitleChanged(String title);
    }

    public OnTitleChangedListener mOnTitleChangedListener;

    public void setOnTitleChangedListener(OnTitleChangedListener mOnTitleChangedListener) {
        this.mOnTitleChangedListener = mOnTitleChangedListener;
    }

    /**
     * Passing true also removes cached files on disk; the back history is cleared too, so goBack
     * then reports that the screen may close.
     */
    private void clearWebViewCache() {
        wvParkMap.clearCache(true);
        wvParkMap.clearHistory();
    }

    /**
     * Sends an empty session id, the user id, json as mime type and the bill code as form
     * parameters, and runs the request through AsyncHttpExecute with a new SyncHttpClient, the
     * supplied callBack receiving the response.
     */
    public void queryWxPayResult(String userId, String billIndexCode,
            TextHttpResponseHandler callBack) {
        RequestParams params = new RequestParams();
        params.put(QUERYWXPAY.SESSIONID, "");
        params.put(QUERYWXPAY.UERID, userId);
        params.put(QUERYWXPAY.MIME_TYPE, "json");
        params.put(QUERYWXPAY.BILLINDEXCODE, billIndexCode);
        String url = "https://" + Config.getMspHost()
                + "/msp/mobile/queryWxpayOrder";
        Logger.i(TAG, "queryWxpayOrder:url--->" + url + "?" + params.toString());
        AsyncHttpExecute.getIns().execute(url,
                params,
                callBack,
                new SyncHttpClient());
    }

    interface QUERYWXPAY {

        String SESSIONID = "sessionID";
        String UERID = "userID";
        String MIME_TYPE = "mimeType";
        String BILLINDEXCODE = "billIndexCode";
    }

    /**
     * Always returns an empty string; the loaded portal URL lives in homePageUrl instead.
     */
    public String getParkHomePageUrl() {
        return "";
    }

    /**
     * Until this is called qrcodeButton is null, so every visibility change above is skipped.
     */
    public void regQrcodeScanInfo(View view, Class<? extends Activity> activityCls) {
        qrcodeButton = view;
        qrcodeActivityCls = activityCls;
    }

    public interface HomePageCallback {

        void onLoadStart();

        void onLoadFinish(JsonResult result);
    }

    /**
     * Stores the activity and listener, then posts message 103 so the code reaches the page on the
     * handler's thread; if the map page is left before it runs, onDestory drops it.
     */
    public void scanCodeSuccess(Activity activity,
            int codeCondition, String strCodeContent, OnCodeInfoListener listener) {
        this.qrcodeActivity = activity;
        this.codeInfoListener = listener;
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("park_code", strCodeContent);
        msg.setData(bundle);
        msg.what = 103;
        msg.arg1 = codeCondition;
        mHandler.sendMessage(msg);
    }

    public Activity getActivity() {
        return mActivity;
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

}
