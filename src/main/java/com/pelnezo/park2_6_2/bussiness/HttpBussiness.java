/*
 * Builds the request parameters and HTTPS URLs for the parking server's mobile endpoints and
 * passes each request to AsyncHttpExecute with a new SyncHttpClient and the caller's response
 * handler. Four of the five requests carry mimeType=json plus the user and session IDs read from
 * Config at call time, so Config must hold them before these are sent. getSearchRoutes sends the
 * floor, start coordinates and record code without those IDs. The single instance also holds two
 * flags that callers set and read to track whether beacon and origin data need downloading.
 */
package com.pelnezo.park2_6_2.bussiness;

import com.pelnezo.application.Config;
import com.pelnezo.asynchttp.AsyncHttpExecute;
import com.hikvision.master.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

public class HttpBussiness {

	private static final String TAG = HttpBussiness.class.getName();

	private static HttpBussiness instance = null;

	private RequestParams iBeaconsXMLParams = null;
	private RequestParams iBeaconsJSONParams = null;

	private RequestParams originXMLParams = null;
	private RequestParams originJSONParams = null;

	/** 是否需要更新信标数据的标志位 */
	private boolean downloadParkBeacon = false;

	/** 是否需要更新原点数据的标志位 */
	private boolean downloadParkOrigin = false;

	private static final int XML = 0;
	private static final int JSON = 1;

	/**
	 * 获取一个BeaconInfo的HTTP请求
	 * 
	 * @param parkId
	 * @param callBack
	 */
	public void getBeaconInfo(int parkId, TextHttpResponseHandler callBack) {
		RequestParams params = new RequestParams();
		params.add("mimeType", "json");
		// User and session IDs are read afresh on every call, so a new login applies to the next
		// request without rebuilding this object.
		params.add("userID", Config.getIns().getUserID());
		params.add("sessionID", Config.getIns().getSessionID());
		// The int is sent as its decimal text, for example 12 becomes "12".
		params.add("parkID", parkId + "");
		// The host comes from Config on each call, so a changed host takes effect on the next
		// request.
		String url = "https://" + Config.getMspHost() + "/msp/mobile/getBeaconInfo";
		// Each call makes its own SyncHttpClient, so no client is shared between requests.
		AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
	}

	/**
	 * 获取portal的url
	 * 
	 * @param callBack
	 */
	public void getPortalUrl(TextHttpResponseHandler callBack) {
		RequestParams params = new RequestParams();
		params.add("mimeType", "json");
		params.add("userID", Config.getIns().getUserID());
		params.add("sessionID", Config.getIns().getSessionID());
		String url = "https://" + Config.getMspHost() + "/msp/mobile/getPortalUrl";
		Logger.i(TAG, "getPortalUrl:url=" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
	}

	/**
	 * 获取车场信息
	 * 
	 * @param callBack
	 */
	public void getParkInfo(TextHttpResponseHandler callBack) {
		RequestParams params = new RequestParams();
		params.add("mimeType", "json");
		params.add("userID", Config.getIns().getUserID());
		params.add("sessionID", Config.getIns().getSessionID());
		String url = "https://" + Config.getMspHost() + "/msp/mobile/getParkInfo";
		Logger.i(TAG, "getPartInfo:url=" + url);
		AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
	}

	/**
	 * 获取二维码信息
	 * 
	 * @param qrCodeId
	 * @param recordSyscode
	 * @param callBack
	 */
	public void getQrCodeInfo(String qrCodeId, String recordSyscode, TextHttpResponseHandler callBack) {
		RequestParams params = new RequestParams();
		params.add("mimeType", "json");
		params.add("userID", Config.getIns().getUserID());
		params.add("sessionID", Config.getIns().getSessionID());
		params.add("qrCodeId", qrCodeId);
		params.add("recordSyscode", recordSyscode);
		String url = "https://" + Config.getMspHost() + "/msp/mobile/getQrCodeInfo";
		AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
	}

	/**
	 * Requests routes from a start point on floor sFloorId; the doubles use Java's default text
	 * form, so 30.5 is sent as "30.5", and a null recordSyscode becomes the text "null" through
	 * the + "" concatenation.
	 */
	public void getSearchRoutes(int sFloorId, double startLat, double startLng, String recordSyscode,
			TextHttpResponseHandler callBack) {
		RequestParams params = new RequestParams();
		params.add("mimeType", "json");// format
		params.add("sFloorId", sFloorId + "");
		params.add("startLat", startLat + "");
		params.add("startLng", startLng + "");
		params.add("recordSyscode", recordSyscode + "");
		String url = "https://" + Config.getMspHost() + "/msp/mobile/searchRoutes";
		AsyncHttpExecute.getIns().execute(url, params, callBack, new SyncHttpClient());
	}

	private HttpBussiness() {
	}

	/**
	 * Lazily creates the one instance; synchronized so two first calls on different threads cannot
	 * create two objects.
	 */
	public static synchronized HttpBussiness getIns() {
		if (instance == null) {
			instance = new HttpBussiness();
		}
		return instance;
	}

	/**
	 * @param isDownloadParkBeacon
	 *            the isDownloadParkBeacon to set
	 */
	public void setDownloadParkBeacon(boolean isDownloadParkBeacon) {
		// Only stored here; none of the requests in this class read it.
		this.downloadParkBeacon = isDownloadParkBeacon;
	}

	/**
	 * @param isDownloadParkOrigin
	 *            the isDownloadParkOrigin to set
	 */
	public void setDownloadParkOrigin(boolean isDownloadParkOrigin) {
		// Stored only; callers decide when to set and clear it.
		this.downloadParkOrigin = isDownloadParkOrigin;
	}

	/**
	 * @return the isDownloadParkBeacon
	 */
	public boolean isDownloadParkBeacon() {
		return downloadParkBeacon;
	}

	/**
	 * @return the isDownloadParkOrigin
	 */
	public boolean isDownloadParkOrigin() {
		return downloadParkOrigin;
	}
}
