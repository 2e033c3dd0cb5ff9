/*
 * Links the locally stored phone number to an EZOpenSDK account via the app server, and unlinks
 * it. Save posts the phone and session ID to the server. MsgHandler hands the reply to
 * dealWithBOND: code 200 sets the SDK access token, then runs SDK init, user info and push start
 * on a worker before finishing. Code 10011 asks for an SMS code instead. SMS-code and
 * service-opening calls run on plain threads and report to msgHandler as Messages; a successful
 * opening re-runs the bind. Clear logs out of the SDK in an AsyncTask, then wipes the stored
 * account. accountStr is the phone used at every step.
 */
package com.hikvision.master.setting;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.master.util.Logger;
import com.hikvision.master.Config;
import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.asynchttp.AsyncHttpExecute;
import com.hikvision.master.asynchttp.NetCallBackJson;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.msgcenter.business.PushServiceConfigBusiness;
import com.hikvision.master.setting.interfaces.IEZIVAccoutBusiness;
import com.hikvision.master.util.RegExpUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;
import com.hikvision.master.ys7.EZVIZInitControl;
import com.hikvision.master.ys7.buiness.EZVIZAccountBusiness;
import com.loopj.android.http.RequestParams;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YinShiAccountActivity extends BaseActivity implements View.OnClickListener, IEZIVAccoutBusiness {

	/** TAG */
	private static final String TAG = YinShiAccountActivity.class.getSimpleName();

	/** 萤石云帐号未解绑 */
	private static final int ACCOUNT_UNBOND = 3;

	/** 获取萤石云短信验证码成功 **/
	private static final int ACCOUNT_GET_SMSCODE_SUCCESS = 4;

	/** 开通萤石云成功 **/
	private static final int ACCOUNT_OPEN_EZSERVICE = 5;

	/** 获取萤石云短信验证码失败 **/
	private static final int ACCOUNT_GET_SMSCODE_FAIL = 6;

	/**
	 * Countdown length in milliseconds (60 s) before a new SMS code may be requested.
	 */
	private static final int COUNTDOWN_TIMER = 60 * 1000;

	/** 手机号码 */
	private TextView account = null;

	/** 保存 */
	private Button save = null;

	/** 清除 */
	private Button clear = null;

	/** 验证码 **/
	private Button btnSMsCode = null;

	/** 短信验证码输入框 **/
	private EditText etSmsCode = null;

	/**
	 * Container for the SMS code input; shown from initView on, not only after a code is sent.
	 */
	private View codeView = null;

	// 请求返回消息处理
	private final Handler msgHandler = new MsgHandler();

	/**
	 * One SDK instance serves the SMS, open-service and logout calls.
	 */
	private final EZOpenSDK mEZOpenSDK = EZOpenSDK.getInstance();

	/**
	 * Set from Config in initData and replaced by the trimmed field text in onClickSave; the SMS,
	 * open and bind steps all read it.
	 */
	private String accountStr = null;

	/**
	 * 获取验证码倒计时
	 */
	private void handSmscode() {
		codeView.setVisibility(View.VISIBLE);
		// The hidden buttons are not brought back when the countdown ends; onFinish only
		// re-enables and relabels the code button.
		save.setVisibility(View.INVISIBLE);
		clear.setVisibility(View.INVISIBLE);
		btnSMsCode.setEnabled(false);
		CountDownTimer countTimer = new CountDownTimer(COUNTDOWN_TIMER, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division gives whole seconds left, e.g. 42500 ms shows 42.
				btnSMsCode.setText(millisUntilFinished / 1000 + "秒后可重发");
			}

			@Override
			public void onFinish() {
				btnSMsCode.setEnabled(true);
				btnSMsCode.setText(R.string.yin_shi_get_smscode);
			}
		};
		countTimer.start();
	}

	/**
	 * 开通萤石云服务
	 * 
	 * @param phone
	 * @param smsCode
	 */
	private void openEZService(final String phone, final String smsCode) {

		// The SDK call blocks, so it runs off the main thread. Both the success and the failure
		// path post ACCOUNT_OPEN_EZSERVICE, so the handler dismisses the loading dialog opened in
		// onClick either way.
		new Thread() {
			public void run() {
				try {
					Boolean result = mEZOpenSDK.openEzvizService(phone, smsCode);
					Message msg = new Message();
					msg.what = ACCOUNT_OPEN_EZSERVICE;
					msg.obj = result;
					msgHandler.sendMessage(msg);
				} catch (BaseException e) {
					int error = e.getErrorCode();
					ErrorsManager.getInstance().setLastError(error);
					Toaster.showErrorInfo(YinShiAccountActivity.this, error);

					Message msg = new Message();
					msg.what = ACCOUNT_OPEN_EZSERVICE;
					// false stops the handler from re-running the bind.
					msg.obj = false;
					msgHandler.sendMessage(msg);

					e.printStackTrace();
				}
			}

		}.start();

	}

	/**
	 * 处理绑定萤石云帐号的返回结果
	 * 
	 * @param obj
	 */
	private void dealWithBOND(JSONObject obj) {

		try {
			// Expects {"result":{"code","msg","data":{"accessToken"}}}. msg is read before the
			// switch, so a missing msg aborts even a 200 reply, and any parse error is only
			// logged.
			JSONObject resObject = obj.getJSONObject("result");

			int code = resObject.getInt("code");
			String msgStr = resObject.getString("msg");

			switch (code) {
				case 200:
					Config config = Config.getIns();
					config.setYinShiAccount(accountStr);

					String accessToken = resObject.getJSONObject("data").getString("accessToken");

					EZOpenSDK.getInstance().setAccessToken(accessToken);

					Toaster.showShort(YinShiAccountActivity.this, R.string.yin_shi_save_success);

					// Init, user info and push start run in sequence on a worker. finish is posted
					// to the main thread only after all three return.
					new Thread(new Runnable() {

						@Override
						public void run() {

							EZVIZInitControl ezInitControl = new EZVIZInitControl();
							ezInitControl.init();

							EZVIZAccountBusiness.getInstance().getUserInfo();

							//推送相关（消息中心）
                            PushServiceConfigBusiness pushClientId = PushServiceConfigBusiness.getInstance();
                            pushClientId.startPushService(MasterApplication.getIns().getApplicationContext());

							msgHandler.post(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});

						}
					}).start();

					break;

				case 10011:
					// 未开通萤石云短信验证
					Toaster.showShort(YinShiAccountActivity.this, msgStr);
					// Code 10011 simulates a tap on the code button, which calls getSmsCode for
					// accountStr and starts the open-service path.
					onClick(btnSMsCode);
					break;

				default:
					Toaster.showShort(YinShiAccountActivity.this, msgStr);
					break;
			}
		} catch (JSONException e) {
			Logger.e(TAG, "json数据解析出错");
			e.printStackTrace();
		}

	}

	/**
	 * 获取开通萤石云服务的短信验证码
	 */
	private void getSmsCode() {

		// Dismissed by whichever of the SMS success or failure messages arrives.
		UIUtils.showLoadingProgressDialog(YinShiAccountActivity.this, R.string.loading);

		Runnable runable = new Runnable() {

			@Override
			public void run() {

				try {
					Boolean smsResult = mEZOpenSDK.getOpenEzvizServiceSMSCode(accountStr);
					Message msg = new Message();
					msg.what = ACCOUNT_GET_SMSCODE_SUCCESS;
					msg.obj = smsResult;
					msgHandler.sendMessage(msg);

				} catch (BaseException e) {
					int error = e.getErrorCode();
					Message msg = new Message();
					// The error code is boxed as an Integer here and unboxed in
					// ACCOUNT_GET_SMSCODE_FAIL.
					msg.obj = error;
					msg.what = ACCOUNT_GET_SMSCODE_FAIL;
					msgHandler.sendMessage(msg);

					e.printStackTrace();
				}

			}
		};

		new Thread(runable).start();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yin_shi_account);

		initView();
		initData();
	}

	private void initView() {
		initHeadView();

		account = (TextView) findViewById(R.id.yin_shi_account);
		save = (Button) findViewById(R.id.yin_shi_save);
		clear = (Button) findViewById(R.id.yin_shi_clear);
		btnSMsCode = (Button) findViewById(R.id.btn_smscode);
		etSmsCode = (EditText) findViewById(R.id.yin_shi_smscode);
		codeView = findViewById(R.id.smsView);

		Button btnOpen = (Button) findViewById(R.id.yin_shi_open);

		Config config = Config.getIns();
		account.setText(config.getYinShiAccount());
		// The phone field is disabled, so the user cannot edit it; onClickSave still rereads and
		// checks it.
		account.setEnabled(false);

		codeView.setVisibility(View.VISIBLE);

		btnOpen.setOnClickListener(this);

		// Save binds the stored phone at once; after an SMS code is sent only open stays usable.
		save.setOnClickListener(this);
		clear.setOnClickListener(this);
		btnSMsCode.setOnClickListener(this);
	}

	private void initData() {
		setTitleText(R.string.yin_shi_sms);

		// 直接取本地存储的帐号
		accountStr = Config.getIns().getYinShiAccount();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_smscode:
				getSmsCode();
				break;

			case R.id.yin_shi_open:
				// The dialog opens before the input check; the empty-code branch closes it at
				// once.
				UIUtils.showLoadingProgressDialog(YinShiAccountActivity.this, R.string.loading);
				String str = etSmsCode.getText().toString();
				// isEmpty does not trim, so a whitespace-only code is sent to the SDK as typed.
				if (!TextUtils.isEmpty(str)) {
					openEZService(accountStr, str);
				} else {
					Toaster.showShort(YinShiAccountActivity.this, getString(R.string.yin_shi_smscode_empty));
					UIUtils.cancelProgressDialog();
				}

				break;

			case R.id.yin_shi_save:
				onClickSave();
				break;

			case R.id.yin_shi_clear:
				delEZAccount();
				break;
		}
	}

	private void onClickSave() {
		// Overwrites accountStr even when validation then fails.
		accountStr = account.getText().toString().trim();
		if (TextUtils.isEmpty(accountStr)) {
			Toaster.showShort(YinShiAccountActivity.this, R.string.yin_shi_account_empty);
			account.requestFocus();
		} else if (!RegExpUtil.isMobilPhoneNumLegal(accountStr)) {
			Toaster.showShort(YinShiAccountActivity.this, R.string.yin_shi_account_error);
			account.requestFocus();
		} else {
			addEZAccount(accountStr);
		}
	}

	private void onClickClear() {
		// Runs only after the SDK logout task ends, then closes the screen.
		Config.getIns().setYinShiAccount(null);
		Toaster.showShort(YinShiAccountActivity.this, R.string.yin_shi_clear_success);
		finish();
	}

	@Override
	public void addEZAccount(String phoneNum) {
		// 绑定萤石云帐号
		UIUtils.showLoadingProgressDialog(YinShiAccountActivity.this, getString(R.string.loading));
		RequestParams netParams = new RequestParams();
		netParams.put("mimeType", "json");
		netParams.put("phone", phoneNum);
		netParams.put("sessionID", Config.getIns().getSessionID());

		// MsgHandler has no case for REQUEST_FAILED, so on failure only the base callback handling
		// and dialog dismissal take effect.
		AsyncHttpExecute.getIns().execute(Config.getIns().getAccessTokenAddress(), netParams,
			new NetCallBackJson(YinShiAccountActivity.this, true) {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									  JSONArray errorResponse) {

					super.onFailure(statusCode, headers, throwable, errorResponse);
					UIUtils.cancelProgressDialog();
					msgHandler.sendEmptyMessage(MsgHandler.REQUEST_FAILED);
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, JSONObject response) {
					// The dialog closes before the reply is handed to the main-thread handler for
					// dealWithBOND.
					UIUtils.cancelProgressDialog();
					Logger.i(TAG, "response received");
					Message msg = new Message();
					msg.what = MsgHandler.REQUEST_SUCCESS;
					msg.obj = response;
					msgHandler.sendMessage(msg);
				}

			});
	}

	@Override
	public void delEZAccount() {
		// Runs on the app's shared limited executor rather than AsyncTask's default serial one.
		new LogoutTask().executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
	}

	/**
	 * 退出任务
	 * 
	 */
	private class LogoutTask extends AsyncTask<Void, Void, Void> {
		private Dialog mWaitDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			UIUtils.showLoadingProgressDialog(YinShiAccountActivity.this, "退出中");
		}

		@Override
		protected Void doInBackground(Void... params) {
			mEZOpenSDK.logout();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			UIUtils.cancelProgressDialog();

			onClickClear();
		}
	}

	/**
	 * Created as a field during construction, so it uses the main thread's looper; its codes 0 and
	 * 1 do not clash with the outer codes 3 to 6.
	 */
	class MsgHandler extends Handler {
		public static final int REQUEST_SUCCESS = 0;

		public static final int REQUEST_FAILED = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REQUEST_SUCCESS:
					JSONObject jsobj = (JSONObject) msg.obj;
					dealWithBOND(jsobj);
					break;

				case ACCOUNT_UNBOND:
					break;

				case ACCOUNT_GET_SMSCODE_SUCCESS:
					UIUtils.cancelProgressDialog();
					Boolean result = (Boolean) msg.obj;
					// On false the dialog just closes: no toast, and the countdown does not start.
					if (result) {
						Toaster.showShort(YinShiAccountActivity.this, R.string.register_get_captcha_suc_200);
						handSmscode();
					}

					break;

				case ACCOUNT_OPEN_EZSERVICE:
					UIUtils.cancelProgressDialog();
					Boolean resultOpen = (Boolean) msg.obj;
					// Success re-runs the bind with the same phone, which leads back to
					// dealWithBOND.
					if (resultOpen) {
						Toaster.showShort(YinShiAccountActivity.this, R.string.yin_shi_open_serivce_success);
						addEZAccount(accountStr);
					}

					break;

				case ACCOUNT_GET_SMSCODE_FAIL:
					// Matches the Integer boxed in getSmsCode; the SDK's error code is turned into
					// a message.
					int error = (Integer) msg.obj;
					Toaster.showErrorInfo(YinShiAccountActivity.this, error);
					UIUtils.cancelProgressDialog();
					break;

			}

		}
	}

}
