/*
 * Turns a JSON payment description into a quoted key=value order string and hands it to an
 * AlipayHelper for payment. pay checks for empty input, analystPayJsonInfo builds the string, and
 * a null or empty result shows a failure toast on ParkBussiness's current activity instead of
 * paying. getIns keeps one instance per activity held by ParkBussiness and builds a new helper
 * whenever that activity changes.
 */
package com.pelnezo.park2_6_2.bussiness;

import android.app.Activity;
import android.text.TextUtils;

import com.pelnezo.alipay.AlipayHandler;
import com.pelnezo.alipay.AlipayHelper;
import com.pelnezo.park.R;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.Toaster;

import org.json.JSONObject;

/**
 * 
 * 功能：支付宝支付
 */
public class AliPayBussiness {
	
	private final static String TAG = AliPayBussiness.class.getName();
	/**
	 * 支付辅助类
	 */
	private final AlipayHelper payHelper;
	
	/**
	 * 创建支付辅助类时所用的activity
	 */
	private final Activity activity;
	
	private static AliPayBussiness instance = null;
	
	/**
	 * 支付
	 */
	public void pay(String _jsonInfo) {
		
		if(TextUtils.isEmpty(_jsonInfo)) {
			// Empty input is only logged, with no toast and no payment.
			Logger.i(TAG, "pay:url is empty");
		} else {
			String paramStr = analystPayJsonInfo(_jsonInfo);
			if(TextUtils.isEmpty(paramStr)) {
				Toaster.showShort(ParkBussiness.getIns().getActivity(), R.string.pay_failure);
			} else {
				payHelper.pay(paramStr);
			}
		}
	}
	
	private String analystPayJsonInfo(String _jsonStr) {
		String returnStr = null;
		if(TextUtils.isEmpty(_jsonStr)) {
			Logger.i(TAG, "analystPayJsonInfo:jsonStr is empty");
		} else {
			StringBuffer sbuffer = new StringBuffer();
			try {
				// Keys missing from the JSON become empty strings through optString, so the result
				// always lists all twelve keys in this fixed order; for example {"body":"x"} gives
				// _input_charset="" followed by &body="x" and then the remaining keys with empty
				// quotes.
				JSONObject obj = new JSONObject(_jsonStr);
				sbuffer.append("_input_charset").append("=\"")
				.append(obj.optString("_input_charset")).append("\"&body=\"")
				.append(obj.optString("body")).append("\"&notify_url=\"")
				.append(obj.optString("notify_url")).append("\"&out_trade_no=\"")
				.append(obj.optString("out_trade_no")).append("\"&partner=\"")
				.append(obj.optString("partner")).append("\"&payment_type=\"")
				.append(obj.optString("payment_type")).append("\"&seller_id=\"")
				.append(obj.optString("seller_id")).append("\"&service=\"")
				.append(obj.optString("service")).append("\"&sign=\"")
				.append(obj.optString("sign")).append("\"&sign_type=\"")
				.append(obj.optString("sign_type")).append("\"&subject=\"")
				.append(obj.optString("subject")).append("\"&total_fee=\"")
				.append(obj.optString("total_fee")).append("\"");
			} catch (Exception e) {
				e.printStackTrace();
				// Malformed JSON returns null, which pay treats the same as an empty string and
				// answers with the failure toast.
				return null;
			}
			Logger.i(TAG, "returnStr-->" + sbuffer.toString());
			returnStr = sbuffer.toString();
		}
		return returnStr;
	}
	
	
	private AliPayBussiness() {
		
		 AlipayHandler handler = new AlipayHandler();
		// The helper keeps the activity that ParkBussiness holds when this instance is made;
		// getIns makes a new instance once that activity changes.
		activity = ParkBussiness.getIns().getActivity();
		payHelper = new AlipayHelper(activity, handler);
	}


	/**
	 * Synchronized so concurrent callers see the same instance; the activity check compares
	 * references, so only a different activity object causes a rebuild.
	 */
	public static synchronized AliPayBussiness getIns() {
		if (instance == null || instance.activity != ParkBussiness.getIns().getActivity()) {
			instance = new AliPayBussiness();
		}
		return instance;
	}


}
