/*
 * Builds form parameters for the backend's mobile endpoints and passes each request, with the
 * caller's response handler, to AsyncHttpExecute along with a new SyncHttpClient. Each URL is
 * assembled on every call from Config.getMspHost(), and most requests also carry the user and
 * session IDs read from Config at that moment. A single lazily created instance also holds two
 * download flags that callers set and read; none of the request methods here touch them.
 */
package com.pelnezo.park1_1.bussiness;

import com.pelnezo.application.Config;
import com.pelnezo.asynchttp.AsyncHttpExecute;
import com.hikvision.master.util.Logger;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

public class HttpBussiness {
	private static final String TAG = HttpBussiness.class.getName();
	private static HttpBussiness instance = null;
	private static final int XML = 0;
	private static final int JSON = 1;
	
	private RequestParams iBeaconsXMLParams = null;
	private RequestParams iBeaconsJSONParams = null;
	
private RequestParams originXMLParams = null;
	private RequestParams originJSONParams = null;
	
	private boolean downloadParkBeacon = false;
	private boolean downloadParkOrigin = false;
	
	//只允许创建一个对象
	private HttpBussiness(){
		
	}
	/**
	 * Synchronized so that two threads calling this for the first time cannot each create an
	 * instance; every later call returns the same object.
	 */
	public synchronized static HttpBussiness getIns(){
		if(instance == null){
			instance = new HttpBussiness();
		}
		return instance;
	}
	/**
	 * 获取beacon信息
	 */
	public void getBeaconInfo(int parkID,TextHttpResponseHandler callBack){
			RequestParams params = new RequestParams();
			params.add("mimeType","json");
			params.add("userID", Config.getIns().getUserID());
			params.add("sessionID", Config.getIns().getSessionID());
			// The int is turned into a request string by concatenation, so parkID 12 is sent as
			// "12".
			params.add("parkID", parkID+"");
			
			String url = "https://" + Config.getMspHost() + "/msp/mobile/getBeaconInfo";
			// A new SyncHttpClient is created for each request rather than shared between calls.
			AsyncHttpExecute.getIns().execute(url, params, callBack,new SyncHttpClient());
	}
	/**
	 * 获取portal登录地址
	 */
	public void getPortalUrl(TextHttpResponseHandler callBack){
		RequestParams params = new RequestParams();
		params.add("mimeType","json");
		params.add("userID", Config.getIns().getUserID());
		params.add("sessionID", Config.getIns().getSessionID());
		
		String url = "https://" + Config.getMspHost() + "/msp/mobile/getPortalUrl";
		// Only the URL is logged, not the user or session parameters.
		Logger.i(TAG, "getPortalUrl:url="+url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,new SyncHttpClient());
}
	/**
	 * 获取停车场的各种信息
	 * @param callBack
	 */
	public void getParkInfo(TextHttpResponseHandler callBack){
		RequestParams params = new RequestParams();
		params.add("mimeType","json");
		params.add("userID", Config.getIns().getUserID());
		params.add("sessionID", Config.getIns().getSessionID());
		
		String url = "https://" + Config.getMspHost() + "/msp/mobile/getParkInfo";
		Logger.i(TAG, "getPartInfo:url="+url);
		AsyncHttpExecute.getIns().execute(url, params, callBack,new SyncHttpClient());
}
	
	/**
	 * 获取二维码的信息
	 * @param qrCodeId
	 * @param recordSyscode
	 * @param callBack
	 */
	public void getQrCodeInfo(String qrCodeId,String recordSyscode,TextHttpResponseHandler callBack){
		RequestParams params = new RequestParams();
		params.add("mimeType","json");
		params.add("userID", Config.getIns().getUserID());
		params.add("sessionID",Config.getIns().getSessionID());
		// Both IDs are passed through as given; RequestParams receives whatever String the caller
		// supplies.
		params.add("qrCodeId",qrCodeId);
		params.add("recordSyscode", recordSyscode);
		String url = "https://" + Config.getMspHost() + "/msp/mobile/getQrCodeInfo";
		AsyncHttpExecute.getIns().execute(url, params, callBack,new SyncHttpClient());
	}
	
	/**
	 * 寻找路径
	 * @param callBack 回调函数
	 */
	
	public void getSearchRoutes(int sFloorId,double startLat,double startLng ,String recordSyscode,TextHttpResponseHandler callBack){
		// Unlike the other requests, the route search sends no userID or sessionID.
		RequestParams params = new RequestParams();
		params.add("mimeType","json");
		params.add("sFloorId", sFloorId+"");
		// Coordinates use Java's double-to-string form, so 30.5 is sent as "30.5".
		params.add("startLat",startLat+"");
		params.add("startLng", startLng+"");
		// Concatenating with "" turns a null recordSyscode into the text "null".
		params.add("recordSyscode", recordSyscode+"");
		
		String url = "https://" + Config.getMspHost() + "/msp/mobile/searchRoutes";
		AsyncHttpExecute.getIns().execute(url, params, callBack,new SyncHttpClient());
	}
	
	
	/**
	 * The flag is only stored here and returned by its getter; what it means is decided by the
	 * code that sets it.
	 */
	public void setDownloadParkBeacon(boolean downloadParkBeacon) {
		this.downloadParkBeacon = downloadParkBeacon;
	}
	public void setDownloadParkOrigin(boolean downloadParkOrigin) {
		this.downloadParkOrigin = downloadParkOrigin;
	}
	public boolean isDownloadParkBeacon() {
		return downloadParkBeacon;
	}
	public boolean isDownloadParkOrigin() {
		return downloadParkOrigin;
	}
	
	
}
