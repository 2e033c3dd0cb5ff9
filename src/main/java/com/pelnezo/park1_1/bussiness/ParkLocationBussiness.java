/*
 * Shows a parking-lot map in a WebView and guides the user to a parked car, using BLE iBeacon
 * scans, QR-code scans and HTTP lookups. analystCarInfo parses the car JSON into the shared
 * CarInfo and picks either a remote map URL or the local asset map page. The beacon download, QR
 * lookup and route search each run in their own AsyncTask and write their results back into that
 * CarInfo, which is then serialized to JSON for MapDraw. One MsgHandler drives map updates by
 * message code and runs a 1500 ms beacon-batching loop while scanning. init must run before any
 * other instance method, because it creates the map drawer, Bluetooth helper, WebView setup and
 * scan callback that the rest of the code uses.
 */
package com.pelnezo.park1_1.bussiness;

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
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.bluetooth.le.iBeaconClass;
import com.example.bluetooth.le.iBeaconClass.iBeacon;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.application.Config;
import com.pelnezo.asynchttp.AsyncHttpExecute;
import com.pelnezo.bls.BlsScale;
import com.pelnezo.db.DbService;
import com.pelnezo.db.IBeaconDeviceStore;
import com.pelnezo.db.bean.GeoServerInfoCollect;
import com.pelnezo.db.bean.IBeaconCollect;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.IOnLoadPage;
import com.pelnezo.park1_1.MapDraw;
import com.pelnezo.park1_1.PayFreeActivity;
import com.pelnezo.park1_1.WebAppInterface;
import com.pelnezo.park1_1.bean.CarInfo;
import com.pelnezo.park1_1.bean.CodeInfo;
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
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkLocationBussiness {

	private static final String TAG = ParkLocationBussiness.class.getName();

	/**
	 * Lazily created singleton returned by getIns. Its state, including the WebView and Activity,
	 * is replaced on each call to init.
	 */
	private static ParkLocationBussiness mParkBussiness;

	/**
	 * 用于显示停车场地图的Web
	 */
	private WebView wvParkMap;

	private MapDraw mapDraw;

	/**
	 * Latest start position as {lat, lng}, written by the QR-code and route-search callbacks.
	 */
	private double[] location;

	public OnTitleChangedListener mOnTitleChangedListener;

	/**
	 * 首页加载路径
	 */
	private static final String SUB_URL_HOME_PAGE = "app_index.html";

	/**
	 * 取消预约和预约页面加载路径
	 */
	private static final String SUB_URL_ORDER_CARPORT = "app_order_carport.html";

	/**
	 * 支付页加载路径
	 */
	private static final String SUB_URL_PAY = "app_pay.html";

	/**
	 * 停车场地图页面加载路径
	 */
	private static final String SUB_URL_MAP = "/ol3/ol3.html";

	/**
	 * Set to true by searchCar and only read through its getter.
	 */
	private boolean isNeedCheckFloorInBleScan;
	private boolean isQrcodeLocation;

	 private static final String APP_CACAHE_DIRNAME = "/webcache";;

	/**
	 * Shared car and route state. analystCarInfo replaces it, and the task callbacks update its
	 * start location, floors and route before it is serialized for the map.
	 */
	private CarInfo mCarInfo = new CarInfo();
	
	private ArrayList<GeoServerInfoCollect> geoServerInfoList = null;

	/** 正在加载停车场地图 **/
	private boolean isCurrentMapShown;
	/** 正在查找车辆 **/
	private boolean isCurrentCarNumSearch;

	private Activity mActivity;

	/**
	 * Created while the field is initialized, so it binds to the looper of the thread that
	 * constructs the singleton. Every message code below is handled on that thread.
	 */
	private final MsgHandler mHandler = new MsgHandler();

	/**
	 * Stays null below API 18, and scanIBeacon and stopScan check the same flag before using it.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private BluetoothUtils mBluetoothUtils;
	private String webviewPreviousUrl;
	/** 上一次加载完成的url */
	private String loadedUrl;
	/**
	 * URL of the current page, set both when a navigation is allowed and when a page finishes.
	 * onBack reads it to choose how to go back.
	 */
	private String webviewUrl;

	private GetParkInfoTask mGetParkInfoTask;

	private GetSearchRoutesInfoTask mGetSearchInfoTask;

	private IOnLoadPage onLoadPage;

	private IBeaconDeviceStore deviceStore;

	public ParkLocationBussiness() {
	}

	public static synchronized ParkLocationBussiness getIns() {
		if (mParkBussiness == null) {
			mParkBussiness = new ParkLocationBussiness();
		}
		return mParkBussiness;
	}

	@SuppressLint("HandlerLeak")
	public class MsgHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Codes 2, 3 and 4 come from the map drawer and the JS bridge, 103 from
			// scanCodeSuccess, 104 from GetParkInfoTask, 110 from sendQrcodeLocationMsg, and 111
			// from the beacon scan loop.
			switch (msg.what) {
			case 3:
				// msg.obj must be a Double heading, or the cast throws.
				mapDraw.setMapDirection((Double) msg.obj);
				mapDraw.drawMoveAnimation();
				break;
			case 4:
				mapDraw.updateMapParams();
				break;
			case 2: // 处理计步器返回的数据
				mapDraw.setScale((BlsScale) msg.obj);
				break;
			// Drains the beacons buffered by the scan callback, using the lock that the callback
			// uses for adding. The store goes to mapDraw only once it holds more than three
			// devices, and is then emptied. The buffer is cleared only when it holds more than
			// three entries. For example, with two buffered beacons the buffer is kept and both
			// are passed to addDevice again on the next tick.
			case 111:
				Logger.i(TAG, "BLE_ORIGIN_SEARCH_RESULT called");
				synchronized (originBeaconDataList) {
					int beaconListLength = originBeaconDataList.size();
					if (beaconListLength > 0) {
						for (iBeacon beacon : originBeaconDataList) {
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
				// Each tick also refreshes the map parameters and re-posts itself after 1500 ms.
				// This keeps the loop running until stopScan or onDestory removes code 111.
				mHandler.sendEmptyMessage(4);
				sendEmptyMessageDelayed(111,
						BLE_ORIGON_DATA_FREQUENT);
				break;
			case 103:// 扫描二维码成功
				String strCodeContent = msg.getData().getString("park_code");
				// 数据合法性校验需要放在这里来实现
				Logger.i(TAG, "codeContent:" + strCodeContent);
				int codeCondition = msg.arg1;
				if (!TextUtils.isEmpty(strCodeContent)) {
					// The last piece is the text after the final "qrcode=". For example,
					// "...?qrcode=AB12" yields "AB12", and a string without the marker is kept
					// whole.
					String[] arr = strCodeContent.split("qrcode=");
					// Only condition 1 is handled. For any other condition, non-empty content is
					// ignored and the listener is not called.
					if (codeCondition == 1) {
						// Content is rejected only when it has neither the "qrcode=" marker nor
						// exactly 32 characters, so a bare 32-character code is accepted as is.
						if (!strCodeContent.contains("qrcode=")
								&& strCodeContent.length() != 32) {
							codeInfoListener
									.onCodeInfoChecked(
											false,
											OnCodeInfoListener.ERR_CODE_ERROR);
							break;
						}
						String s = "";
						s = Config.getIns().getMapurl() + "?recordSyscode=" + mCarInfo.getRecordSyscode() + "&qrcodeSyscode=" + arr[arr.length-1] + "&isAPP=true";
						
						// With map type 1 the page resolves the code itself, so success is
						// reported at once and the escaped code is passed to the page's loadMap
						// function. Otherwise the code is looked up over HTTP.
						if (mCarInfo.getMapType() == 1) {
							codeInfoListener.onCodeInfoChecked(true, OnCodeInfoListener.DEFAULT);
							wvParkMap.loadUrl(String.format("javascript:loadMap('%s')", escapeJsString(arr[arr.length-1])));
						} else {
							exeGetQrCodeInfoTask(arr[arr.length-1]);
						}
					}
				} else {
					if (codeInfoListener != null) {
						codeInfoListener
								.onCodeInfoChecked(
										false,
										OnCodeInfoListener.ERR_CODE_ERROR);
					}
				}
				break;
			case 104: // 停车场地图加载完成
				// Marks the map as active, so onResume and onPause restart and stop the beacon
				// scan.
				isCurrentCarNumSearch = false;
				isCurrentMapShown = true;
				break;
			case 107:
			case 108:
				wvParkMap.goBack();
				break;
			case 110:
				mapDraw.setMapCenter();
				// Centering always posts 109 next, which clears the QR-location flag once a scan
				// is running.
				this.sendEmptyMessage(109);
				break;
			case 109:
				if (isQrcodeLocation && isScanningBeacon()) {
					isQrcodeLocation = false;
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Period in milliseconds of the code 111 beacon-drain loop.
	 */
	private final int BLE_ORIGON_DATA_FREQUENT = 1500;
	private final int ONE_THOUSAND_MSE = 100;
	/**
	 * Filled by the scan callback and drained by message 111. Both sides synchronize on this list.
	 */
	private final ArrayList<iBeacon> originBeaconDataList = new ArrayList<>();
	private IBeaconDeviceStore mDeviceStore;
	private ImageView mImageView;

	/**
	 * The order matters here: mapDraw needs the WebView and handler, and initWebView needs the
	 * Activity and WebView. The scan callback is created last but is used only later, by
	 * scanIBeacon.
	 */
	public void init(Activity activity, WebView web, ImageView imageView, IOnLoadPage mOnLoadPage) {
		mActivity = activity;
		wvParkMap = web;
		onLoadPage = mOnLoadPage;
		mImageView = imageView;
		mDeviceStore = new IBeaconDeviceStore();
		mBluetoothUtils = new BluetoothUtils(mActivity);
		double[] initePos = new double[] {0, 0};
		mapDraw = new MapDraw(mActivity, initePos, wvParkMap, mHandler);
		mapDraw.openMapDraw();
		initWebView();
		initBleScanner();
	}

	@SuppressLint("NewApi")
	private void initBleScanner() {
		if (Config.IS_AFTER_API_18) {
			mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(BluetoothDevice device, int rssi,
						byte[] scanRecord) {
					if (device != null) {
						iBeacon ibeacon = iBeaconClass.fromScanData(device,
								rssi, scanRecord);
						// Hyphens are removed from the UUID so that the 32-character form is
						// stored.
						if (ibeacon != null && ibeacon.proximityUuid != null) {
							ibeacon.proximityUuid = ibeacon.proximityUuid
									.replace("-", "");
							Logger.i(TAG, "ibeacon.proximityUuid="
									+ ibeacon.proximityUuid);
								synchronized (originBeaconDataList) {
									originBeaconDataList.add(ibeacon);
								}
							}

						}
					}
			};
		}
	}

	private ProgressBar progressbar;

	private void initProgressBar() {

		progressbar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setProgressDrawable(ContextCompat.getDrawable(mActivity, R.drawable.linear_borders));
		// The bar becomes a 12-pixel-high child of the WebView, placed 7 pixels above its top edge
		// through AbsoluteLayout coordinates.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 12, 0, -7));
		wvParkMap.addView(progressbar);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		/** 设置WebView属性 ***/
		WebSettings webSet = wvParkMap.getSettings();
		webSet.setJavaScriptEnabled(true);
		webSet.setDefaultTextEncodingName("UTF-8");
		webSet.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式
		webSet.setBlockNetworkImage(false);
		webSet.setLoadsImagesAutomatically(true); // 设置自动加载图片

		// 适配大分辨率，大于480pix的屏幕能正常显示
        webSet.setUseWideViewPort(true);
        webSet.setLoadWithOverviewMode(true);
		
		wvParkMap.setBackgroundColor(0); // 设置背景色
		wvParkMap.getBackground().setAlpha(255); // 设置填充透明度 范围：0-255
		
		// Page scripts reach native code through this object under the bridge name given below,
		// and it can post to the shared handler.
		WebAppInterface mWebAppInterface = new WebAppInterface(mActivity, mHandler, 2);
		wvParkMap.addJavascriptInterface(mWebAppInterface, "HIKVISION_PARK_LIB_ANDROID");
		initProgressBar();
		wvParkMap.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links that CommonUtil claims are handled outside the WebView and never loaded.
				// Every other URL is recorded and loaded normally by returning false.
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

				// The previous page is the last finished one: shouldOverrideUrlLoading also stores
				// the URL.
				webviewPreviousUrl = loadedUrl;
				webviewUrl = url;
				loadedUrl = url;
				// Leaving the map page stops scanning and the map drawer, cancels pending tasks
				// and handler messages, and clears the map data. Leaving the page is detected when
				// the previous page contained the map path and the new one does not.
				if (!TextUtils.isEmpty(webviewPreviousUrl)
						&& webviewPreviousUrl
								.contains(SUB_URL_MAP)
						&& !webviewUrl
								.contains(SUB_URL_MAP)) {
					// 地图页面离开时停止相关加载
					onPause();
					onDestory();
					mapDraw.clearData();
				}

				String urlHomePage = ""
						+ SUB_URL_HOME_PAGE;
				// The home page and any URL carrying recordSyscode set fixed titles. These two
				// branches call the title listener without a null check, so it must be set before
				// pages finish loading.
				if (webviewUrl.contains(urlHomePage)) {
					ParkLocationBussiness.this.mOnTitleChangedListener
							.onTitleChanged(getActivity()
									.getResources().getString(
											R.string.park_title));
				}
				if (url.contains("recordSyscode")) {
					ParkLocationBussiness.this.mOnTitleChangedListener
							.onTitleChanged(getActivity()
									.getResources().getString(
											R.string.title_find_car));
				}
				super.onPageFinished(view, url);
			}
		});
		wvParkMap.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Page alerts appear as a native dialog that cannot be dismissed without pressing
				// OK. The page's JsResult is confirmed only from that button.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setPositiveButton(R.string.ok_button,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						});

				builder.setMessage(message);
				builder.setTitle(R.string.title_hint);
				builder.setCancelable(false);
				builder.show();
				// Returning true tells the WebView the alert is handled, so it does not show its
				// own dialog.
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activity和Webview根据加载程度决定进度条的进度大小
				// 当加载到100%的时候 进度条自动消失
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
				if (ParkLocationBussiness.this.mOnTitleChangedListener != null) {
					// Titles containing "photo" are replaced by the find-car title, and any other
					// title is passed through unchanged.
					if (title.contains("photo")) {
						ParkLocationBussiness.this.mOnTitleChangedListener
								.onTitleChanged(getActivity().getResources().getString(R.string.title_find_car));
					} else {
						ParkLocationBussiness.this.mOnTitleChangedListener
								.onTitleChanged(title);
					}
				}
			}

		});
	}

	private OnCodeInfoListener codeInfoListener;

	/**
	 * Stores the Activity used for the loading dialog and the listener, then posts code 103. The
	 * code content travels in the bundle under "park_code" and the condition in arg1, so the check
	 * runs on the handler's thread.
	 */
	public void scanCodeSuccess(Activity activity,int codeCondition, String strCodeContent, OnCodeInfoListener listener) {
		qrcodeActivity = activity;
		codeInfoListener = listener;
		Message msg = mHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("park_code", strCodeContent);
		msg.setData(bundle);
		msg.what = 103;
		msg.arg1 = codeCondition;
		mHandler.sendMessage(msg);
	}

	public void searchCar(String carInfo) {

		// Invalid car JSON ends the search before any scanning or download starts.
		try {
			analystCarInfo(carInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// 从服务器去取基本的beacon信息
		if (!mBluetoothUtils.isBluetoothLeSupported()) {
			Logger.e(TAG, "当前设备不支持BLE");
			exeGetParkInfoTask();
		} else {
			if (!mBluetoothUtils.isBluetoothOn()) {
				mBluetoothUtils.askUserToEnableBluetoothIfNeeded();
			} else {
				scanIBeacon();
				exeGetParkInfoTask();
			}
		}
		mapDraw.openMapDraw();
		isNeedCheckFloorInBleScan = true;

	}

	 public void displayImage(String Url) {
		 
		 Logger.i("------------", "-----------url"+Url);
		 // 没有车辆照片时保留默认图片（Picasso不接受空路径）
		 if (TextUtils.isEmpty(Url)) {
			 return;
		 }
		 Picasso.with(mActivity).load(Url).into(mImageView);
		}


	/**
	 * Json解析
	 * 
	 * @param carInfo
	 * @throws JSONException
	 */
	public void analystCarInfo(String carInfo) throws JSONException {
		// 校验是否为合法的JSON
		JSONObject mJsonObject = new JSONObject(carInfo);
		// The org.json parse above exists only to throw on malformed input. fastjson then builds
		// the CarInfo that is actually used.
		mCarInfo = JSON.parseObject(carInfo, CarInfo.class);
		if (mCarInfo.getMapType() == 1) {
			String url = Config.getIns().getMapurl() + "?recordSyscode="
					+ mCarInfo.getRecordSyscode() + "&isAPP=true";
			Logger.i("---------------", "--------------" + url);
			wvParkMap.loadUrl(url);
		} else {
			wvParkMap.loadUrl("file:///android_asset" + SUB_URL_MAP);
		}
	}

	private void exeGetParkInfoTask() {
		if (!HttpUtil.isNetWorkConnected(mActivity)) {
			Logger.i(TAG, "network offline! exeGetParkInfoTask: off-line");
		} else {
			// onPostExecute nulls the field, so each finished run leads to a new task. A task that
			// is still RUNNING is not started again.
			if (mGetParkInfoTask == null) {
				mGetParkInfoTask = new GetParkInfoTask();
			}
			if (mGetParkInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
				mGetParkInfoTask.execute();
			}
		}
	}

	private class GetParkInfoTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Returns true whatever the response is. The callback parses and stores the beacon
			// list.
			HttpBussiness.getIns().getBeaconInfo(mCarInfo.getParkingId(), new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					Logger.i(TAG, "getBeaconInfo:onSuccess, arg2=" + arg2);
					handleGetBeaconInfoResult(arg2);
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
						Throwable arg3) {
					Logger.i(TAG, "getBeaconInfo:onFailure,arg2=" + arg2 + ", arg3=" + arg3.getMessage());
				}
			});
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Logger.i(TAG, "GetParkInfoTask onPostExecute");
			// Marks the map as shown through code 104 and releases the field so the next request
			// builds a fresh task.
			mHandler.sendEmptyMessage(104);
			mGetParkInfoTask.cancel(true);
			mGetParkInfoTask = null;
		}

	}

	private void handleGetBeaconInfoResult(String arg2) {

		ArrayList<IBeaconCollect> beaconList = null;
		try {
			Logger.i(TAG, "handleGetBeaconInfoResult:start to analyst json");
			// Expects {"Status":200,"Params":...}, with Params read as text and parsed as a list
			// of IBeaconCollect. Any other status or a parse error leaves beaconList null.
			JSONObject obj = new JSONObject(arg2);
			int status = obj.optInt("Status");
			if (200 == status) {
				String params = obj.optString("Params");
				beaconList = (ArrayList<IBeaconCollect>) JSON.parseArray(params, IBeaconCollect.class);
				if (beaconList != null) {
					Logger.i(TAG, "handleGetBeaconInfoResult:iBeaconCollects.size()" + beaconList.size());
				}
			}
		} catch (JSONException mJSONException) {
			mJSONException.printStackTrace();
		} catch (JsonSyntaxException mJsonSyntaxException) {
			mJsonSyntaxException.printStackTrace();
		}
		Logger.i(TAG, "handleGetBeaconInfoResult:analyst finished");
		// Only a non-empty list replaces the stored beacons. Each entry is tagged with the current
		// parking id, Config.uuid is taken from the first entry, and all old rows are deleted
		// before the new list is saved.
		if (beaconList != null&&beaconList.size()>0) {
			for (IBeaconCollect beacon : beaconList) {
				beacon.setParkID(mCarInfo.getParkingId());
			}
			Config.uuid = beaconList.get(0).getUuid();
			DbService.getInstance().deleteAllIBeaconCollect();
			DbService.getInstance().saveIBeaconCollectLists(beaconList);
			int size = DbService.getInstance().loadAllIBeaconCollect().size();
			Logger.i(TAG, "saveIBeaconCollectLists success, size=" + size);
		}
	}

	public String getGeoServerInfoByFloorId() {
		// Serializes the whole current CarInfo. Nothing is filtered by floor.
		return JSON.toJSONString(mCarInfo);
	}

	// 交换逗号两侧的坐标值
	private String reverseLocationValue(String location) {
		String[] arr = location.split(",");
		// For example, "30.1,120.2" becomes "120.2,30.1". Input without a comma throws
		// ArrayIndexOutOfBoundsException.
		return arr[1] + "," + arr[0];
	}

	private GetQrCodeInfoTask mGetQrCodeInfoTask;
	private Activity qrcodeActivity;
	private Class<? extends Activity> qrcodeActivityCls;
	private View qrcodeButton;
	private String param;
	private JSONArray optJSONObject;
	private CodeInfo codeInfo;

	/**
	 * Looks up a scanned code on the server, stores the returned start point, floor and route in
	 * mCarInfo, then draws the navigation line and reports the outcome once to codeInfoListener.
	 */
	private class GetQrCodeInfoTask extends AsyncTask<Void, Void, Boolean> {
		private String qrcodeContent = "";
		private QrcodeInfo mQrcodeInfo;
		private boolean isSameFloor;
		private boolean isSuccess = false;

		public GetQrCodeInfoTask(String qrcode) {
			qrcodeContent = qrcode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// qrcodeActivity comes from scanCodeSuccess, which is the only caller path that leads
			// here.
			UIUtils.showLoadingProgressDialog(qrcodeActivity,
					R.string.loading);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HttpBussiness.getIns().getQrCodeInfo(qrcodeContent, mCarInfo.getRecordSyscode(),
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							Logger.i(TAG, "getQrCodeInfo:onSuccess, arg2=" + arg2);
							// An empty result means a non-200 status or malformed JSON. In that
							// case a toast is shown and the task is marked failed.
							String param = handleParkQrcodeInfo(arg2);
							if (param == null || "".equals(param)) {
								Toaster.showShort(mActivity, R.string.qrcode_scan_failure);
								isSuccess = false;
							} else {
								codeInfo = JSON.parseObject(param,
										CodeInfo.class);
								ArrayList<Double> startLoctions = new ArrayList<Double>();
								// The start location list is [lat, long]. Both values are parsed
								// from strings, so a non-numeric value throws
								// NumberFormatException.
								startLoctions.add(Double
										.parseDouble(codeInfo.getSearchLat()));
								startLoctions
										.add(Double
												.parseDouble(codeInfo
														.getSearchLong()));
								mCarInfo.setStartLocation(startLoctions);
								location = new double[]{Double.parseDouble(codeInfo.getSearchLat()), Double.parseDouble(codeInfo.getSearchLong())};
								mCarInfo.setsFloorId(codeInfo.getsFloorId());
								mCarInfo.setRoute(codeInfo.getRoute());
								isSuccess = true;
							}
						}
						
						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
							Logger.i(TAG, "getQrCodeInfo:onFailure,arg2=" + arg2 + ", arg3=" + arg3.getMessage());
							isSuccess = false;
						}
					});
	
			return true;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			UIUtils.cancelProgressDialog();
			// The car info is serialized before message 110 is posted, so the line passed to
			// drawNavigationLine holds the values set by the callback.
			String line = JSON.toJSONString(mCarInfo);

			sendQrcodeLocationMsg();

			mapDraw.drawNavigationLine(line);

			if (codeInfoListener != null) {
				// Success is reported with DEFAULT (-1) and failure with ERR_CODE_ERROR (2). The
				// listener is then dropped so each scan is answered at most once.
				if (isSuccess) {
					codeInfoListener.onCodeInfoChecked(true, -1);
				} else{
					codeInfoListener.onCodeInfoChecked(false, 2);
				}
				codeInfoListener = null;
			}
			// Releases the field so a later scan creates a new task.
			mGetQrCodeInfoTask.cancel(true);
			mGetQrCodeInfoTask = null;
		}

	}

	public interface OnCodeInfoListener {
		public static final int DEFAULT = -1;
		public static final int ERR_NOT_SAME_FLOOR = 1;
		public static final int ERR_CODE_ERROR = 2;

		void onCodeInfoChecked(boolean isOk, int errCode);
	}

	/**
	 * Returns false only when BLE is unsupported. When Bluetooth is merely off, the user is
	 * prompted and the method still returns true.
	 */
	public boolean checkBluetooth() {
		boolean result = true;
		// 蓝牙+ BLE检测
		if (!mBluetoothUtils.isBluetoothLeSupported()) {
			Logger.e(TAG, "您的设备不支持Ble!");
			result = false;
		} else {
			if (!mBluetoothUtils.isBluetoothOn()) {
				mBluetoothUtils.askUserToEnableBluetoothIfNeeded();
			}

		}
		return result;
	}

	public void payCar() {
		// With a record, the pay activity opens. Otherwise a dialog with the optional map message
		// appears, and its button only closes it.
		if (Config.getIns().getIsHasRecord()) {
			Intent intent = new Intent(mActivity, PayFreeActivity.class);
			mActivity.startActivity(intent);
		} else {
			final AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
					.create();
			// The dialog is shown before its window content is replaced, so the lookups below
			// search the custom layout.
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.dialog_payrecord);
			TextView message_tv = (TextView) window
					.findViewById(R.id.message_tv);
			if (Config.getIns().getMapMessage() != null) {
				message_tv.setText(Config.getIns().getMapMessage());
			}
			TextView btn_record = (TextView) window
					.findViewById(R.id.btn_has_record);

			btn_record.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
		}
	}

	/**
	 * Returns true when the caller may finish the Activity. The order page and pay page handle
	 * back in their own scripts, the home page finishes, and any other page steps back through
	 * WebView history.
	 */
	public boolean onBack() {
		Logger.i(TAG, "onBack called");
		boolean canFinish = false;
		if (!TextUtils.isEmpty(webviewUrl)
				&& webviewUrl.contains(SUB_URL_ORDER_CARPORT)) {
			Logger.i(TAG, "onBack: handling yu_yue_che_wei");
			wvParkMap.loadUrl("javascript:wenBack()");
		} else if (!TextUtils.isEmpty(webviewUrl)
				&& webviewUrl.contains(SUB_URL_PAY)) {
			Logger.i(TAG, "onBack: handling app_pay");
			wvParkMap.loadUrl("javascript:getBack()");
		} else if (!TextUtils.isEmpty(webviewUrl)
				&& webviewUrl.contains(SUB_URL_HOME_PAGE)) {
			// 在网页的首页 按返回直接结束
			canFinish = true;
		} else {
			canFinish = goBack();
		}
		return canFinish;
	}

	/**
	 * Back to the parent page.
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

	@SuppressLint("NewApi")
	private void scanIBeacon() {
		// A successful start schedules the first 1500 ms drain tick, and each tick then re-posts
		// itself. If the scan fails to start, no tick is scheduled.
		if (Config.IS_AFTER_API_18) {
			boolean scanSuccess = mBluetoothUtils.getBluetoothAdapter()
					.startLeScan(mLeScanCallback);
			if (!scanSuccess) {
				Logger.e(TAG, "扫描IBeacon设备失败");
			} else {
					mHandler.sendEmptyMessageDelayed(
							111,
							BLE_ORIGON_DATA_FREQUENT);
			}
		}
	}

	// 停止扫描IBeacon
	@SuppressLint("NewApi")
	private void stopScan() {
		if (Config.IS_AFTER_API_18) {
			mBluetoothUtils.getBluetoothAdapter().stopLeScan(mLeScanCallback);
			// Removing code 111 ends the drain loop along with the scan.
			mHandler.removeMessages(111);
		}
	}

	private boolean isScanningBeacon() {
		// Reports the adapter's isDiscovering state, which onResume and message 109 use as the
		// scanning check.
		boolean isScanning = mBluetoothUtils.getBluetoothAdapter()
				.isDiscovering();
		Logger.i(TAG, "isScanningBeacon return " + isScanning);
		return isScanning;
	}

	public void onResume() {
		mapDraw.openMapDraw();
		// The scan restarts only when a car search or the map is active, Bluetooth is on and the
		// adapter is not reported as scanning.
		if (isCurrentCarNumSearch || isCurrentMapShown) {
			// 重新开始扫描iBeacon
			if (mBluetoothUtils.isBluetoothOn()) {
				if (!isScanningBeacon()) {
					scanIBeacon();
				}
			}
		}
		// A pending QR location drops any queued 109 and re-runs the 110 → 109 chain, so the map
		// is centered again.
		if (isQrcodeLocation) {
			mHandler.removeMessages(109);
			sendQrcodeLocationMsg();
		}
	}

	public void onPause() {
		mapDraw.closeMapDraw();
		if (isCurrentCarNumSearch || isCurrentMapShown) {
			stopScan();
		}
		// Pending 109 is dropped on every pause, whatever the map state.
		mHandler.removeMessages(109);
	}

	public void onDestory() {
		// Clears every pending message, including the 111 loop. The singleton can still post new
		// messages afterwards.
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

	public void exeGetSearchRoutesInfoTask(int sFloorId, double startLat, double startLng) {
		if (!HttpUtil.isNetWorkConnected(mActivity)) {
			Toaster.showShort(getActivity(), getActivity().getString(R.string.net_notavaible));
			Logger.i(TAG, "network offline! exeGetSearchRoutes : off-line");
		} else {
			// An existing task keeps the floor and coordinates it was built with. New arguments
			// take effect only after the previous task finishes and clears the field.
			if (mGetSearchInfoTask == null) {
				mGetSearchInfoTask = new GetSearchRoutesInfoTask(sFloorId, startLat, startLng, mCarInfo.getRecordSyscode());
			}
			
			if (mGetSearchInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
				// The loading title is set just before execution, and onPostExecute switches it
				// back to the find-car title.
				onLoadPage.onCheckRouterTitle();
				mGetSearchInfoTask.execute();
			}
		}
	}
	private void exeGetQrCodeInfoTask(String qrcodeContent) {
		if (!HttpUtil.isNetWorkConnected(mActivity)) {
			Toaster.showShort(getActivity(), getActivity().getString(R.string.net_notavaible));
			Logger.i(TAG, "network offline! exeGetQrCodeInfoTask: off-line");
		} else {
			if (mGetQrCodeInfoTask == null) {
				mGetQrCodeInfoTask = new GetQrCodeInfoTask(qrcodeContent);
			}
			if (mGetQrCodeInfoTask.getStatus() != AsyncTask.Status.RUNNING) {
				mGetQrCodeInfoTask.execute();
			}
		}
	}
	
	public String getCodeSuccess() {
		String line = null;
		// Consumes a QR start point once. If the first coordinate is non-zero, the JSON is
		// returned and the start is reset to [0.0, 0.0]. For example, a start of [30.1, 120.2]
		// returns its JSON, and the next call returns null until a new start is stored.
		if (((Double) mCarInfo.getStartLocation().get(0)).doubleValue() != 0.0) {
			line = JSON.toJSONString(mCarInfo);
			ArrayList<Double> list = new ArrayList<Double>();
			list.add(0.0);
			list.add(0.0);
			mCarInfo.setStartLocation(list);
		}
		return line;
	}
	
	public String getSearchBluetooth() {
		String line = JSON.toJSONString(mCarInfo);
		return line;
	}

	private class GetSearchRoutesInfoTask extends AsyncTask<Void, Void, Boolean> {
		private int sFloorId;
		private double startLng;
		private double startLat;
		private String recordSyscode;
		
		public GetSearchRoutesInfoTask(int sfloorId, double startLat, double startLng, String recordSyscode) {
			this.sFloorId = sfloorId;
			this.startLng = startLng;
			this.startLat = startLat;
			this.recordSyscode = recordSyscode;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// On success the response start point, both floor ids and the route go into mCarInfo,
			// but location keeps the request's own coordinates. A failure only shows a toast.
			HttpBussiness.getIns().getSearchRoutes(sFloorId, startLat, startLng, recordSyscode, new TextHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, String arg2) {
					Logger.i(TAG, "getSearchRoutes:onSuccess, s=" + arg2);
					String param = handleParkQrcodeInfo(arg2);
					if (param == null || "".equals(param)) {
						Toaster.showShort(mActivity, R.string.search_router_failure);
					} else {
						codeInfo = JSON.parseObject(param,
								CodeInfo.class);
						ArrayList<Double> startLoctions = new ArrayList<Double>();
						startLoctions.add(Double
								.parseDouble(codeInfo.getSearchLat()));
						startLoctions
								.add(Double
										.parseDouble(codeInfo
												.getSearchLong()));
						mCarInfo.setStartLocation(startLoctions);
						mCarInfo.seteFloorId(codeInfo.geteFloorId());
						location = new double[]{startLat, startLng};
						mCarInfo.setsFloorId(codeInfo.getsFloorId());
						mCarInfo.setRoute(codeInfo.getRoute());
					}
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, String arg2,
						Throwable arg3) {
					Toaster.showShort(mActivity, R.string.search_router_failure);
				}
			});
			// Returns null, so onPostExecute receives a null Boolean and does not read it.
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			String line = JSON.toJSONString(mCarInfo);
			// The map is redrawn from whatever mCarInfo holds by now, whether or not the route
			// request succeeded.
			mapDraw.setMapCenter();
			sendQrcodeLocationMsg();
			mapDraw.drawBluetoothLine();
			mGetSearchInfoTask.cancel(true);
			mGetSearchInfoTask = null;
			onLoadPage.onFindCarTitle();
		}
	}
	private void sendQrcodeLocationMsg() {
		// Code 110 centers the map and then posts 109.
		mHandler.sendEmptyMessage(110);
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append("\\u").append(Integer.toHexString(0x10000 | c).substring(1));
			}
		}
		return sb.toString();
	}

	private String handleParkQrcodeInfo(String qrcodeInfo) {
		String params = "";
		Logger.i("handleParkQrcodeInfo", "-------->>>>>>>>>>"+qrcodeInfo);
		try {
			JSONObject obj = new JSONObject(qrcodeInfo);
			int status = obj.optInt("Status");
			// Returns the Params text on status 200 and "" otherwise, including for malformed
			// JSON. Params is assigned before the Gson parse, so a Gson syntax error is logged but
			// the text is still returned.
			if (200 == status) {
				Type type = new TypeToken<QrcodeInfo>(){}.getType();
				Gson gson = new Gson();
				params = obj.optString("Params");
				QrcodeInfo info = gson.fromJson(obj.optString("Params"), type);
			}
		} catch (JSONException mJSONException) {
			mJSONException.printStackTrace();
		} catch (JsonSyntaxException mJsonSyntaxException) {
			mJsonSyntaxException.printStackTrace();
		}
		return params;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, "onActivityResult:requestCode=" + requestCode +", resultCode=" + resultCode);
		// The answer to the Bluetooth prompt (request code 120) starts the beacon scan and the
		// beacon download.
		if (PAY_RESULT_CODE == requestCode) {
			scanIBeacon();
			exeGetParkInfoTask();
		}
	}

	private void clearWebViewCache() {
		// Passing true also deletes the disk cache files, and the history is cleared so back
		// navigation starts fresh.
		wvParkMap.clearCache(true);
		wvParkMap.clearHistory();
	}
	
	public CarInfo getCarInfo() {
		return mCarInfo;
	}
	
	private final static int PAY_RESULT_CODE = 120;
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

	public void setOnTitleChangedListener(OnTitleChangedListener mOnTitleChangedListener) {
		this.mOnTitleChangedListener = mOnTitleChangedListener;
	}
	
	/**
	 * Form field names for the order query request.
	 */
	interface QUERYWXPAY {
		public static final String SESSIONID = "sessionID";
		public static final String UERID = "userID";
		public static final String MIME_TYPE = "mimeType";
		public static final String BILLINDEXCODE = "billIndexCode";
	}
	
	/**
	 * Sends the query with an empty session id and a json mime type to the configured host over
	 * https. SyncHttpClient runs the request on the calling thread, so the caller blocks until
	 * callBack has run.
	 */
	public void queryWxPayResult(String userID, String billIndexCode, TextHttpResponseHandler callBack) {
		RequestParams params = new RequestParams();
		params.put(QUERYWXPAY.SESSIONID, "");
		params.put(QUERYWXPAY.UERID, userID);
		params.put(QUERYWXPAY.MIME_TYPE, "json");
		params.put(QUERYWXPAY.BILLINDEXCODE, billIndexCode);
		
		String url = "https://" + Config.getMspHost() + "/msp/mobile/queryWxpayOrder";
		Logger.i(TAG, "queryWxpayOrder:url--->" + url + "?" + params.toString());
		AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
	}
	
	public interface OnTitleChangedListener {
		public void onTitleChanged(String title);
	}

}
