/*
 * Turns the payment JSON sent from the web page into a quoted key=value order string and hands it
 * to AlipayHelper. The singleton is tied to the activity ParkBussiness holds when it is created.
 * getIns builds a new instance, with a new helper, whenever that activity changes. pay checks the
 * input, converts it and shows a failure toast when conversion yields nothing.
 */
package com.pelnezo.park1_1.bussiness;

import android.app.Activity;
import android.text.TextUtils;

import com.pelnezo.alipay.AlipayHandler;
import com.pelnezo.alipay.AlipayHelper;
import com.pelnezo.park.R;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.Toaster;

import org.json.JSONObject;

public class AliPayBussiness {

	private static final String TAG = AliPayBussiness.class.getName();
	
	private static AliPayBussiness instance = null;
	
	/**
	 * Built once per instance with the captured activity and its own AlipayHandler, so it always
	 * matches the activity field.
	 */
	private final AlipayHelper payHelper;
	
	/**
	 * 创建支付辅助类时所用的activity
	 */
	private final Activity activity;
	
	private AliPayBussiness() {
		final AlipayHandler handler = new AlipayHandler();
		// getIns makes a new instance once the activity that ParkBussiness holds changes.
		activity = ParkBussiness.getIns().getActivity();
		payHelper = new AlipayHelper(activity, handler);
	}
	
	public synchronized static AliPayBussiness getIns(){
		// The check is by reference, so once ParkBussiness holds a different activity the next
		// call replaces the instance; synchronized keeps two threads from building two.
		if (instance == null || instance.activity != ParkBussiness.getIns().getActivity()) {
			instance = new AliPayBussiness();
		}
		
		return instance;
	}

	/**
	 * 支付宝支付
	 * @param url
	 */
	public void pay(String url){
		if(TextUtils.isEmpty(url)){
			Logger.i(TAG, "pay:url is empty");
			return;
		}
		String payJsonInfo = analystPayJsonInfo(url);

		// A null result here means the text was not valid JSON, so the user sees pay_failure
		// instead of a payment.
		if(TextUtils.isEmpty(payJsonInfo)){
			Toaster.showShort(ParkBussiness.getIns().getActivity(), R.string.pay_failure);
			return;
		}
			
		payHelper.pay(payJsonInfo);
	}
	
	/**
	 * 解析前台传输的json
	 * @param jsonStr
	 * @return
	 */
	private String analystPayJsonInfo(String jsonStr) {
		// Returns null for empty input or unparsable JSON; otherwise it joins twelve fixed keys in
		// a fixed order as key="value" with &. optString turns a missing key into an empty value,
		// so {"body":"x"} gives _input_charset=""&body="x"&notify_url="" and so on.
		String returnStr = null;
		if (TextUtils.isEmpty(jsonStr)) {
			Logger.i(TAG, "analystPayJsonInfo:jsonStr is empty");
		} else {
			StringBuffer sbuffer = new StringBuffer();
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// key="value" pairs joined by &
				sbuffer.append("_input_charset").append("=")
						.append("\"")
						.append(jsonObject.optString("_input_charset"))
						.append("\"")
						.append("&")
						.append("body").append("=")
						.append("\"")
						.append(jsonObject.optString("body"))
						.append("\"").append("&")
						.append("notify_url").append("=")
						.append("\"")
						.append(jsonObject.optString("notify_url"))
						.append("\"").append("&")
						.append("out_trade_no").append("=")
						.append("\"")
						.append(jsonObject.optString("out_trade_no"))
						.append("\"").append("&")
						.append("partner").append("=")
						.append("\"").append(jsonObject.optString("partner"))
						.append("\"").append("&")
						.append("payment_type").append("=")
						.append("\"")
						.append(jsonObject.optString("payment_type"))
						.append("\"").append("&")
						.append("seller_id").append("=")
						.append("\"").append(jsonObject.optString("seller_id"))
						.append("\"").append("&")
						.append("service").append("=").append("\"")
						.append(jsonObject.optString("service"))
						.append("\"").append("&").append("sign").append("=")
						.append("\"").append(jsonObject.optString("sign"))
						.append("\"").append("&")
						.append("sign_type").append("=")
						.append("\"")
						.append(jsonObject.optString("sign_type"))
						.append("\"").append("&")
						.append("subject").append("=").append("\"")
						.append(jsonObject.optString("subject"))
						.append("\"").append("&")
						.append("total_fee").append("=").append("\"")
						.append(jsonObject.optString("total_fee"))
						.append("\"");
			} catch (Exception e) {
				e.printStackTrace();
				// Returns null here, before the partly built buffer is used.
				return returnStr;
			}
			Logger.i(TAG, "returnStr-->" + sbuffer.toString());
			returnStr = sbuffer.toString();
		}

		return returnStr;
	}

}
