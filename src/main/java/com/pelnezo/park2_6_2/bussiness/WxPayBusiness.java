/*
 * Sends in-app payments through an IWXAPI client and later asks the server for the result. pay
 * parses the server's JSON order into one shared PayReq, registers the stored app ID with the
 * client and sends the request. registAppId must run before pay, since that ID goes into both the
 * request and the registration. registUserId supplies the user ID used by the result query.
 * queryWxpayOrder runs a background task that asks ParkBussiness for the result of the bill code
 * saved by the last pay, shows the outcome, signals the ParkBussiness handler on success and
 * finishes the given activity.
 */
package com.pelnezo.park2_6_2.bussiness;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hikvision.master.asynchttp.NetCallBack;
import com.pelnezo.park.R;
import com.hikvision.master.util.HttpUtil;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.Toaster;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONObject;

public class WxPayBusiness {

	private static final String TAG = ParkBussiness.class.getName();
	private static WxPayBusiness mWxPayBusiness;
	/**
	 * A single PayReq made with the singleton and refilled by every genPayReq, so a key missing
	 * from new JSON leaves that field null rather than keeping the old value.
	 */
	private static PayReq req = null;// 微信支付

	private final IWXAPI msgApi;
	private String mAppId;
	private String mUserId;
	/**
	 * Static and overwritten by each genPayReq; the result query and getBillIndexCode read the
	 * bill from the latest pay.
	 */
	private static String billIndexCode;
	private QueryWxpayOrderTask mQueryWxpayOrderTask;
	private WxPayBusiness() {
		// The client is bound to whichever activity ParkBussiness holds when the singleton is
		// first created.
		msgApi = WXAPIFactory.createWXAPI(ParkBussiness.getIns().getActivity(), null);
	}

	public static synchronized WxPayBusiness getIns() {
		if (mWxPayBusiness == null) {
			mWxPayBusiness = new WxPayBusiness();
			req = new PayReq();
		}
		return mWxPayBusiness;
	}

	public void registAppId(String appId) {
		// Null or empty IDs are ignored and the previous value is kept; registUserId behaves the
		// same way.
		if (!TextUtils.isEmpty(appId)) {
			mAppId = appId;
		}
	}

	public void registUserId(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			mUserId = userId;
		}
	}

	public void pay(String jsonStr) {

		if (TextUtils.isEmpty(jsonStr)) {
			Logger.i(TAG, "pay:jsonStr is empty");
		} else {
			if (genPayReq(jsonStr)) {
				// Registration repeats on every pay with the current mAppId; its result is only
				// logged and the request is sent either way.
				final boolean resultInfo = msgApi.registerApp(mAppId);
				Logger.i(TAG, "registerApp: resultInfo=" + resultInfo);
				msgApi.sendReq(req);
			} else {
				Toaster.showShort(ParkBussiness.getIns().getActivity(), R.string.pay_failure);
			}
		}
	}

	private boolean genPayReq(String jsonStr) {
		boolean isGenParamOk = true;
		try {

			JSONObject obj = new JSONObject(jsonStr);
			// A non-string JSON value such as a number makes the cast throw ClassCastException,
			// which the catch turns into a failed pay; a missing key just yields null.
			billIndexCode = (String) obj.opt("billIndexCode");
			req.sign = (String) obj.opt("sign");
			req.partnerId = (String) obj.opt("partnerid");
			req.timeStamp = (String) obj.opt("timestamp");
			req.prepayId = (String) obj.opt("prepayid");
			req.packageValue = (String) obj.opt("package");
			req.appId = mAppId;
			req.nonceStr = (String) obj.opt("noncestr");

			Logger.i(TAG, "sign=" + req.sign);
			Logger.i(TAG, "partnerId=" + req.partnerId);
			Logger.i(TAG, "timeStamp=" + req.timeStamp);
			Logger.i(TAG, "prepayId=" + req.prepayId);
			Logger.i(TAG, "packageValue=" + req.packageValue);
			Logger.i(TAG, "appId=" + req.appId);
			Logger.i(TAG, "nonceStr=" + req.nonceStr);

		} catch (Exception e) {
			Logger.i(TAG, "genPayReq json analyst error!");
			e.printStackTrace();
			isGenParamOk = false;
		}
		// Runs after a parse failure too, logging whatever the shared request holds, possibly a
		// mix of new values and values from an earlier order.
		Logger.i(TAG, "genPayReq:rqe--->" + req.toString());
		return isGenParamOk;
	}
	
	// wxpay
	private class QueryWxpayOrderTask extends AsyncTask<Void, Void, Boolean> {

		private final Activity mActivity;

		public QueryWxpayOrderTask(Activity activity) {
			this.mActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Returns true whatever the query reports, so onPostExecute always finishes the activity.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			
			ParkBussiness.getIns().queryWxPayResult(mUserId, billIndexCode,
					new NetCallBack(mActivity, true) {
						
						@Override
						public void onFailure(int arg0, Header[] arg1, String arg2,
								Throwable arg3) {
							super.onFailure(arg0, arg1, arg2, arg3);
							Logger.i(TAG, "onFailure");
						}
						
						@Override
						public void onSuccess(int arg0, Header[] arg1, String arg2) {

							super.onSuccess(arg0, arg1, arg2);
							Logger.i(TAG, "onSuccess-->" + arg2);
							if (TextUtils.isEmpty(arg2)) {
								Logger.i(TAG, "queryWxpayOrder: arg2 is empty");
							} else {
								try {
									JSONObject obj = new JSONObject(arg2);
									int Status = obj.optInt("Status");
									// A Status of 200 in the body means the query itself
									// succeeded; any other value shows the server's Description
									// text.
									if (200 != Status) {
										Toaster.showShort(mActivity, obj.optString("Description"));
									} else {
										// Params holds a nested JSON string whose result flag
										// decides success, which sends message 108 to the
										// ParkBussiness handler before the success toast.
										JSONObject paramObj = new JSONObject(obj.optString("Params"));
										if ((paramObj != null) && paramObj.optBoolean("result")) {
											ParkBussiness.getIns().getHandler().sendEmptyMessage(108);
											Toaster.showShort(mActivity, R.string.pay_success);
										} else {
											String errorMessage = paramObj.optString("errorMessage");
											Toaster.showShort(mActivity, errorMessage);
										}
									}
								} catch (Exception e) {
									// A parse error is only printed; no toast is shown.
									e.printStackTrace();
								}
							}

						}
					});

			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// 关闭activity
			if (mActivity != null) {
				mActivity.finish();
			}
			// 销毁这个异步线程
			if (mQueryWxpayOrderTask != null) {
				mQueryWxpayOrderTask.cancel(true);
				mQueryWxpayOrderTask = null;
			}
		}
	}
	/**
	 * Without network the activity is finished at once and nothing is queried, and a null activity
	 * does nothing. A new task starts only when none exists or the previous one is not RUNNING, so
	 * calls made while a query runs are ignored.
	 */
	public synchronized void queryWxpayOrder(Activity activity) {
		if (activity != null) {
			if (!HttpUtil.isNetWorkConnected(activity)) {
				// 关闭activity
				Logger.i(TAG, "network offline!");
				activity.finish();
			} else {
				if ((mQueryWxpayOrderTask == null)
						|| (AsyncTask.Status.RUNNING != mQueryWxpayOrderTask.getStatus())) {
					mQueryWxpayOrderTask = new QueryWxpayOrderTask(activity);
					System.out.println("mQueryWxpayOrderTask execute");
					mQueryWxpayOrderTask.execute();
				}
			}
		}
	}
	

	/**
	 * Returns the bill code from the most recent pay, or null before any pay or when the JSON
	 * lacked it.
	 */
	public static String getBillIndexCode() {
		return billIndexCode;
	}



}
