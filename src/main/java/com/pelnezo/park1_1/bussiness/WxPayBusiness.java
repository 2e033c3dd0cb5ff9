/*
 * Starts a WeChat payment from a parking-server order and later asks the matching backend whether
 * the payment went through. pay parses the order JSON into the shared PayReq, registers the app id
 * with WeChat and sends the request; it also stores billIndexCode and the type that picks the
 * backend. queryWxpayOrder then runs QueryWxpayOrderTask, which passes mUserId and billIndexCode
 * to ParkBussiness (type 0), ParkLocationBussiness (type 1) or PayFreeActivity (any other type)
 * and acts on the JSON reply. registAppId and registUserId must be called first, because pay reads
 * the app id and the query reads the user id.
 */
package com.pelnezo.park1_1.bussiness;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.hikvision.master.asynchttp.NetCallBack;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.IOnFinishPage;
import com.pelnezo.park1_1.PayFreeActivity;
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
	/**
	 * Shared request object, built once in getIns and overwritten field by field on each genPayReq
	 * call.
	 */
	private static PayReq req = null;
	/**
	 * Created once with the singleton, from whichever activity ParkBussiness holds when getIns
	 * first runs.
	 */
	private final IWXAPI msgApi = WXAPIFactory.createWXAPI(ParkBussiness
			.getIns().getActivity(), null);
	private QueryWxpayOrderTask mQueryWxpayOrderTask;
	/**
	 * Static so that getBillIndexCode can return the last order's code without an instance; each
	 * parse in genPayReq replaces it.
	 */
	private static String billIndexCode;
	private static WxPayBusiness mWxPayBusiness;
	private String mAppId;
	private String mUserId;
	private IOnFinishPage mLisener;
	/**
	 * Set by the last pay call and read by the query task to choose the backend: 0, 1, or any
	 * other value.
	 */
	private int type;

	private WxPayBusiness() {
	}

	/**
	 * Builds the single instance and its PayReq lazily under the class lock, so concurrent first
	 * calls share one object.
	 */
	public static synchronized WxPayBusiness getIns() {
		if (mWxPayBusiness == null) {
			mWxPayBusiness = new WxPayBusiness();
			req = new PayReq();
		}
		return mWxPayBusiness;
	}

	/**
	 * 注册wx应用id
	 */
	public void registAppId(String appId) {
		// A null or empty id is ignored, so any id registered earlier is kept.
		if (!TextUtils.isEmpty(appId)) {
			mAppId = appId;
		}
	}

	/**
	 * 注册微信支付的userId
	 */
	public void registUserId(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			mUserId = userId;
		}
	}

	/**
	 * 传入停车场服务器返回的支付订单
	 * 
	 * @param jsonStr
	 */
	public void pay(String jsonStr, int types) {
		// type is stored even when jsonStr is empty, so a later query still uses this value.
		type = types;
		if (TextUtils.isEmpty(jsonStr)) {
			Logger.i(TAG, "pay:jsonStr is empty");
		} else {
			// If parsing fails, a short pay-failure toast is shown and WeChat is not contacted.
			if (genPayReq(jsonStr)) {
				// 将该app注册到微信
				boolean resultInfo = msgApi.registerApp(mAppId);
				Logger.i(TAG, "registerApp: resultInfo=" + resultInfo);
				// registerApp's result is only logged, so the request is sent even if registration
				// returned false.
				msgApi.sendReq(req);
			} else {
				Toaster.showShort(ParkBussiness.getIns().getActivity(),
						R.string.pay_failure);
			}
		}
	}

	/**
	 * 点击停车缴费使用
	 * 
	 * @param jsonStr
	 * @param iOnFinishPage
	 */
	public void pay(String jsonStr, int types, IOnFinishPage iOnFinishPage) {
		// Same flow as the two-argument pay, but it also keeps iOnFinishPage. The query task calls
		// that listener only in its PayFreeActivity branch after success. The two-argument pay
		// leaves any earlier listener in place.
		mLisener = iOnFinishPage;
		type = types;
		if (TextUtils.isEmpty(jsonStr)) {
			Logger.i(TAG, "pay:jsonStr is empty");
		} else {
			if (genPayReq(jsonStr)) {
				// 将该app注册到微信
				boolean resultInfo = msgApi.registerApp(mAppId);
				Logger.i(TAG, "registerApp: resultInfo=" + resultInfo);
				msgApi.sendReq(req);
			} else {
				Toaster.showShort(ParkBussiness.getIns().getActivity(),
						R.string.pay_failure);
			}
		}
	}

	/**
	 * 生成预订单请求参数
	 */
	private boolean genPayReq(String jsonStr) {
		// Set to true only after every field has been read, so any exception leaves it false.
		boolean isGenParamOk = false;
		try {
			// opt returns null for absent keys, so missing fields become null in req rather than
			// failing. A non-string value makes the cast throw, and that exception is caught
			// below. Example: {"prepayid":"x"} gives prepayId "x" and a null sign.
			JSONObject obj = new JSONObject(jsonStr);
			billIndexCode = (String) obj.opt("billIndexCode");
			req.sign = (String) obj.opt("sign");
			req.partnerId = (String) obj.opt("partnerid");
			req.timeStamp = (String) obj.opt("timestamp");
			req.prepayId = (String) obj.opt("prepayid");
			req.packageValue = (String) obj.opt("package");
			// appId comes from registAppId, not from the JSON, so the order text does not need to
			// carry it.
			req.appId = mAppId;
			req.nonceStr = (String) obj.opt("noncestr");
			Logger.i(TAG, "sign=" + req.sign);
			Logger.i(TAG, "partnerId=" + req.partnerId);
			Logger.i(TAG, "timeStamp=" + req.timeStamp);
			Logger.i(TAG, "prepayId=" + req.prepayId);
			Logger.i(TAG, "packageValue=" + req.packageValue);
			Logger.i(TAG, "appId=" + req.appId);
			Logger.i(TAG, "nonceStr=" + req.nonceStr);
			isGenParamOk = true;
		} catch (Exception e) {
			Logger.i(TAG, "genPayReq json analyst error!");
			e.printStackTrace();
		}
		Logger.i(TAG, "genPayReq:rqe--->" + req.toString());
		return isGenParamOk;
	}

	/**
	 * 查询微信充值的结果
	 * 
	 * @param activity
	 */
	public synchronized void queryWxpayOrder(Activity activity) {
		// A null activity means no query and no task.
		if (activity == null) {
			return;
		}
		if (!HttpUtil.isNetWorkConnected(activity)) {
			Logger.i(TAG, "network offline!");
			// When offline, the calling activity is closed at once and no query is made.
			activity.finish();
		} else {
			// 只允许同时运行一个查询任务
			if (mQueryWxpayOrderTask == null
					|| AsyncTask.Status.RUNNING != mQueryWxpayOrderTask
							.getStatus()) {
				// A new task is built for each start, since an AsyncTask instance can execute only
				// once. A finished or cleared task is replaced, while a running one blocks a new
				// start.
				mQueryWxpayOrderTask = new QueryWxpayOrderTask(activity);
				System.out.println("mQueryWxpayOrderTask execute");
				mQueryWxpayOrderTask.execute();
			}
		}
	}

	/**
	 * 获取billIndexCode
	 */
	public static String getBillIndexCode() {
		return billIndexCode;
	}

	/**
	 * Sends one result query and closes the activity afterwards. Its callbacks read the outer
	 * type, mUserId, billIndexCode and mLisener as they are when the task runs.
	 */
	private class QueryWxpayOrderTask extends AsyncTask<Void, Void, Boolean> {
		private final Activity mActivity;

		public QueryWxpayOrderTask(final Activity activity) {
			mActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Uses type as set by the most recent pay call.
			if (type == 0) {
				ParkBussiness.getIns().queryWxPayResult(mUserId,
						billIndexCode, new NetCallBack(mActivity, true) {
							@Override
							public void onFailure(int arg0, Header[] arg1,
									String arg2, Throwable arg3) {
								super.onFailure(arg0, arg1, arg2, arg3);
								Logger.i(TAG, "onFailure");
							}

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									String arg2) {
								super.onSuccess(arg0, arg1, arg2);
								Logger.i(TAG, "onSuccess-->" + arg2);
								if (TextUtils.isEmpty(arg2)) {
									Logger.i(TAG,
											"queryWxpayOrder: arg2 is empty");
								} else {
									try {
										JSONObject obj = new JSONObject(arg2);
										// The reply must carry Status 200, or else its Description
										// is shown. Params is read as text and parsed again, and
										// only result true counts as paid. Example:
										// {"Status":200,"Params":"{\"result\":true}"} leads to the
										// success message, while result false shows errorMessage.
										int Status = obj.optInt("Status");
										if (200 != Status) {
											Toaster.showShort(mActivity, obj
													.optString("Description"));
										} else {
											// A missing Params gives an empty string, which
											// JSONObject rejects; the exception is caught and only
											// printed, with no toast.
											JSONObject paramObj = new JSONObject(
													obj.optString("Params"));
											if (paramObj == null
													|| !paramObj
															.optBoolean("result")) {
												String errorMessage = paramObj
														.optString("errorMessage");
												Toaster.showShort(mActivity,
														errorMessage);
											} else {
												// 通知支付成功
												ParkBussiness
														.getIns()
														.getHandler()
														.sendEmptyMessage(108);
												Toaster.showShort(mActivity,
														R.string.pay_success);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
			} else if (type == 1) {
				ParkLocationBussiness.getIns().queryWxPayResult(mUserId,
						billIndexCode, new NetCallBack(mActivity, true) {
							@Override
							public void onFailure(int arg0, Header[] arg1,
									String arg2, Throwable arg3) {
								super.onFailure(arg0, arg1, arg2, arg3);
								Logger.i(TAG, "onFailure");
							}

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									String arg2) {
								super.onSuccess(arg0, arg1, arg2);
								Logger.i(TAG, "onSuccess-->" + arg2);
								if (TextUtils.isEmpty(arg2)) {
									Logger.i(TAG,
											"queryWxpayOrder: arg2 is empty");
								} else {
									try {
										// Parsed the same way as the type 0 reply, but success is
										// reported to ParkLocationBussiness's handler.
										JSONObject obj = new JSONObject(arg2);
										int Status = obj.optInt("Status");
										if (200 != Status) {
											Toaster.showShort(mActivity, obj
													.optString("Description"));
										} else {
											JSONObject paramObj = new JSONObject(
													obj.optString("Params"));
											if (paramObj == null
													|| !paramObj
															.optBoolean("result")) {
												String errorMessage = paramObj
														.optString("errorMessage");
												Toaster.showShort(mActivity,
														errorMessage);
											} else {
												// 通知支付成功
												ParkLocationBussiness.getIns()
														.getHandler()
														.sendEmptyMessage(108);
												Toaster.showShort(mActivity,
														R.string.pay_success);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
			} else {
				// Any other type queries through PayFreeActivity. On success this branch closes
				// the activity itself and then calls mLisener if the three-argument pay set one.
				PayFreeActivity.wxPay(mUserId, billIndexCode,
						new NetCallBack(mActivity, true) {
							@Override
							public void onFailure(int arg0, Header[] arg1,
									String arg2, Throwable arg3) {
								super.onFailure(arg0, arg1, arg2, arg3);
								Logger.i(TAG, "onFailure");
							}

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									String arg2) {
								super.onSuccess(arg0, arg1, arg2);
								Logger.i(TAG, "onSuccess-->" + arg2);
								if (TextUtils.isEmpty(arg2)) {
									Logger.i(TAG,
											"queryWxpayOrder: arg2 is empty");
								} else {
									JSONObject obj;
									try {
										obj = new JSONObject(arg2);
										int Status = obj.optInt("Status");
										if (200 != Status) {
											Toaster.showShort(mActivity, obj
													.optString("Description"));
										} else {
											JSONObject paramObj = new JSONObject(
													obj.optString("Params"));
											if (paramObj == null
													|| !paramObj
															.optBoolean("result")) {
												String errorMessage = paramObj
														.optString("errorMessage");
												Toaster.showShort(mActivity,
														errorMessage);
											} else {
												mActivity.finish();
												Toaster.showShort(mActivity,
														R.string.pay_success);
												if (mLisener != null)
													mLisener.onFinishPage();
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
			}
			// Returns true whatever the query outcome, so onPostExecute always closes the
			// activity; the reply is handled only in the callbacks.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mActivity != null) {
				mActivity.finish();
			}

			// Clearing the field lets the next queryWxpayOrder start a fresh task.
			if (mQueryWxpayOrderTask != null) {
				mQueryWxpayOrderTask.cancel(true);
				mQueryWxpayOrderTask = null;
			}

		}

	}
}
