/*
 * Exposes native operations to JavaScript running in a WebView through @JavascriptInterface
 * methods, which the WebView calls on one of its own background threads rather than the UI thread.
 * Page events such as car search, map direction, map scale and back are turned into Handler
 * messages (codes 102, 3, 2, 107) for the host to act on. Other calls are handled directly by
 * delegating to the ParkBussiness, ParkLocationBussiness, AliPayBussiness and WxPayBusiness
 * singletons or to Config. The type field picks the branch in several methods. The constructor
 * used decides which of mContext, activity and handler are set, so each method works only with an
 * instance built with the fields it reads.
 */
package com.pelnezo.park1_1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnezo.application.Config;
import com.pelnezo.bls.BlsScale;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.bean.ReservedData;
import com.pelnezo.park1_1.bussiness.AliPayBussiness;
import com.pelnezo.park1_1.bussiness.ParkBussiness;
import com.pelnezo.park1_1.bussiness.ParkLocationBussiness;
import com.pelnezo.park1_1.bussiness.WxPayBusiness;
import com.pelnezo.utils.CommonUtil;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.Toaster;

public class WebAppInterface{
	private static final String TAG = WebAppInterface.class.getName();
    private Context mContext = null;
    private Handler handler = null;
    /**
     * Last direction parsed in setMapDirection, kept so native code can read it back through
     * getMapDirection.
     */
    private double mapDirection = 0;
    /**
     * Created on the first setScale and reused afterwards, so every message 2 and getScale hand
     * out the same BlsScale object.
     */
    private BlsScale scale = null;
    /**
     * Selects behaviour: 0 takes the ParkBussiness paths in changeTitle, nativeGoback and
     * scanCoupon; other values use ParkLocationBussiness or the activity.
     */
    private int type = 0;
    private Activity activity;
    
    public static final String HIKVISION_PARK_LIB_ANDROID = "HIKVISION_PARK_LIB_ANDROID";

    /** Instantiate the interface */
    public WebAppInterface(Context c, Handler handler) {
        mContext = c;;
        this.handler = handler;
    }
    
    /**
     * Leaves handler null, so an instance built here must not receive calls that send messages.
     */
    public WebAppInterface(Context c, int type) {
        mContext = c;;
        this.type = type;
    }
    
    public WebAppInterface(Activity c, Handler handler,int type) {
        mContext = c;;
        activity = c;
        this.handler = handler;
        this.type = type;
    }
    /**
     * Sets only activity and type; mContext stays null, which makes weChatPay check for the app
     * through activity instead.
     */
    public WebAppInterface(Activity c,int type,String url) {
        activity = c;
        this.type = type;
    }
    /**
     * 地图初始化数据
     * @return
     */
    @JavascriptInterface
    public String getMapInitData(){
    		return ParkLocationBussiness.getIns().getGeoServerInfoByFloorId();
    }
    /**
     * 地图初始化返回标识
     * @return
     */
    @JavascriptInterface
    public String getCodeSuccess(){
    		return ParkLocationBussiness.getIns().getCodeSuccess();
    }
    
    @JavascriptInterface
    public void changeTitle(String title){
    		// Type 0 sends the title to ParkBussiness's listener; any other type sends it to
    		// ParkLocationBussiness's listener.
    		if(type == 0){
    			ParkBussiness.getIns().mOnTitleChangedListener.onTitleChanged(title);
    		}else {
    			ParkLocationBussiness.getIns().mOnTitleChangedListener.onTitleChanged(title);
			}
    }
    /**
     * 获取搜索到的蓝牙
     * @return
     */
    @JavascriptInterface
    public String getBluetooth(){
    		return ParkLocationBussiness.getIns().getSearchBluetooth();
    }
    
    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();;
    }
    
    /**
     * 寻车
     * @param strCarInfoJson
     */
    @JavascriptInterface
    public void searchCar(String strCarInfoJson){
    		Logger.i(TAG, "searchCar() called, strCarInfoJson="+strCarInfoJson);
    		// The JSON text is passed through unparsed as msg.obj under code 102, leaving parsing
    		// to the host's handler.
    		Message msg = handler.obtainMessage();
	    msg.what = 102;
	    msg.obj = strCarInfoJson;
	    handler.sendMessage(msg);
    }
    /**
     * 支付宝支付
     * @param url
     */
    @JavascriptInterface
    public void aliPay(String url){
    		Logger.i(TAG, "aliPay called.url="+url);
    		if (!TextUtils.isEmpty(url)) {
    			AliPayBussiness.getIns().pay(url);
		}
    }
    
    /**
     * 微信支付
     * @param url
     */
    @JavascriptInterface
    public void weChatPay(String url){
    		Logger.i(TAG, "weChatPay called.url="+url);
    		// The app check uses whichever context this instance holds; in both branches the toast
    		// goes to ParkBussiness's activity and the method returns before any payment starts.
    		if(mContext == null){
    			if (!CommonUtil.isAppAvailable(activity, "com.tencent.mm")) {
    				Toaster.showLong(ParkBussiness.getIns().getActivity(), R.string.app_not_exist_wechat);
    				return;
    		   }
    		}else {
    			if (!CommonUtil.isAppAvailable(mContext, "com.tencent.mm")) {
    				Toaster.showLong(ParkBussiness.getIns().getActivity(), R.string.app_not_exist_wechat);
    				return;
    		   }
			}
		if (!TextUtils.isEmpty(url)) {
			// Types 0 and 1 are passed on as the pay mode; any other type uses mode 2 with a
			// callback that shows a success toast and closes activity, which must therefore be
			// set.
			if(type == 0){
				WxPayBusiness.getIns().pay(url,0);
			}else if(type == 1){
				WxPayBusiness.getIns().pay(url,1);
			}else{
				WxPayBusiness.getIns().pay(url,2,new IOnFinishPage(){
					@Override
					public void onFinishPage() {
						Toaster.showShort(activity, R.string.pay_success);
						activity.finish();
					}});
			}
		}
    }
    
    /**
     * 预约车位
     * @return
     */
    @JavascriptInterface
    public String reservedParking(){
    		// The returned JSON text carries Config's name as the identification code and its
    		// person name as the owner.
    		ReservedData reservedData = new ReservedData();
    		reservedData.setIdentificationCode(Config.getIns().getName());
    		reservedData.setOwner(Config.getIns().getPersonName());
    		String reserved = JSON.toJSONString(reservedData);
    		return reserved;
    }
    
    /**
     * 判断是否为APP
     * @return
     */
    @JavascriptInterface
    public boolean isAPP(){
    		// Always true, so a page can tell it is running inside the app.
    		return true;
    }
    /**
     * 返回事件
     * @return
     */
    @JavascriptInterface
    public boolean nativeGoback(){
    		// Type 0 returns false so the page handles back itself; any other type closes the
    		// activity and reports true.
    		if(type == 0){
    			return false;
    		}else {
			activity.finish();
			return true;
		}
    }
    /**
     * 设置选中的车牌
     * @param data
     */
    @JavascriptInterface
    public void selectCar(String data){
    		// The selection lives in Config, so getCarMsg on any instance returns it until it is
    		// set again.
    		Config.getIns().setSelectCar(data);
    }
    /**
     * 获取选中的车牌
     * @return
     */
    @JavascriptInterface
    public String getCarMsg(){
    		String data = Config.getIns().getSelectCar();
    		Logger.i("------------", "-----------data"+data);
    		return data;
    }
    /**
     * 设置方向
     * @param mapDirection
     */
    @JavascriptInterface
    public void setMapDirection(String mapDirection){
    		Logger.i(TAG, "setMapDirection:"+this.mapDirection);
    		// Non-numeric text throws NumberFormatException and stops the method before a message
    		// is sent; "90.5" becomes 90.5 and is sent boxed under code 3.
    		this.mapDirection = Double.parseDouble(mapDirection);
    		Message msg = new Message();
    		msg.what = 3;
    		msg.obj = this.mapDirection;
    		handler.sendMessage(msg);
    }
    /**
     * 获取方向
     * @return
     */
    public double getMapDirection(){
    		return mapDirection;
    }
    /**
     * 设置父亲Activity scale
     * @param lngScale
     * @param latScale
     */
    @JavascriptInterface
    public void setScale(String lngScale,String latScale){
    		Logger.i(TAG, "setScale:[lngScale="+lngScale+", latScale="+latScale+"]");
    		if(scale == null){
    			scale = new BlsScale();
    		}
    		// Longitude is stored before latitude is parsed, so a bad latitude leaves the shared
    		// scale half-updated and sends no message 2.
    		scale.setLngScale(Double.valueOf(lngScale));
    		scale.setLatScale(Double.valueOf(latScale));
    		Message msg = new Message();
    		msg.what = 2;
    		msg.obj = scale;
    		handler.sendMessage(msg);
    }
    /**
     * 获取scale缩放比例
     * @return
     */
    public BlsScale getScale(){
    		return scale;
    }
    
    /**
     * 扫描二维码
     */
    @JavascriptInterface
    public void scanCoupon(){
    		Logger.i(TAG, "scanCoupon called");
    	// Both branches send CODE_SCAN_KEY 2, codeType 3 and the scan title; type 0 just starts
    	// ParkBussiness's scanner class, type 2 starts MapQrcodeScanActivity with request code 101
    	// so the result returns to activity, and type 1 does nothing.
    	if(type == 0){
	    		Intent intent = new Intent(ParkBussiness.getIns().getActivity(), ParkBussiness.getIns().getQrcodeActivityCls());
				intent.putExtra("CODE_SCAN_KEY", 2);// 2代表优惠卡券
				intent.putExtra("title",
						ParkBussiness.getIns().getActivity().getResources().getString(R.string.title_pay_scan_code));
				intent.putExtra("codeType", 3);
				ParkBussiness.getIns().getActivity().startActivity(intent);
    	}else if(type == 2){
			Intent intent = new Intent(activity, MapQrcodeScanActivity.class);
			intent.putExtra("CODE_SCAN_KEY", 2);// 2代表优惠卡券
			intent.putExtra("title",
					ParkBussiness.getIns().getActivity().getResources().getString(R.string.title_pay_scan_code));
			intent.putExtra("codeType", 3);
			activity.startActivityForResult(intent, 101);
		}
    		
    	
    }
    
    @JavascriptInterface
    public void goBack(){
    		// Sends only the code 107, leaving what back means to the handler.
    		handler.sendEmptyMessage(107);
    }
}
