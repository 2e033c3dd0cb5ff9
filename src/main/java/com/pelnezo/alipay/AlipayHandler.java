/*
 * Receives payment and account-check results on this handler's looper and reports them with short
 * toasts. Message what 5 carries the raw pay result string, which PayResult parses and the code
 * branches on by status. Message what 6 carries the account check value. Only status 9000 also
 * sends message 108 to the ParkBussiness handler so that the follow-up status query starts.
 */
package com.pelnezo.alipay;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelnezo.application.Initializer;
import com.pelnezo.park.R;
import com.pelnezo.park1_1.bussiness.ParkBussiness;
import com.hikvision.master.util.Logger;

/**
 * 支付宝支付消息接收
 */
public class AlipayHandler extends Handler {
	private static final String TAG = AlipayHandler.class.getName();

	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 5: { // 支付宝付款返回
			PayResult payResult = new PayResult((String) msg.obj);
			// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
			payResult.getResult();
			// Statuses are compared as strings: 8000 means awaiting confirmation and 6001 means
			// the user cancelled. Any other value, including null, is logged and treated as a
			// failure.
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				// 支付成功，开始查询状态
				ParkBussiness.getIns().getHandler().sendEmptyMessage(108);
				Toast.makeText(
						Initializer.getApplication(),
						Initializer.getApplication().getResources()
								.getString(R.string.pay_success),
						Toast.LENGTH_SHORT).show();
			} else {
				// 判断resultStatus 为非“9000”则代表可能支付失败
				// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(
							Initializer.getApplication(),
							Initializer.getApplication().getResources()
									.getString(R.string.paying),
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					// 用户中途取消
					Toast.makeText(
							Initializer.getApplication(),
							Initializer.getApplication().getResources()
									.getString(R.string.pay_cancelled_by_user),
							Toast.LENGTH_SHORT).show();
				} else {
					// 其他值判断为支付失败
					Logger.i(TAG, "resultStatus=" + resultStatus);
					Toast.makeText(
							Initializer.getApplication(),
							Initializer.getApplication().getResources().getString(R.string.pay_failure),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		// Here msg.obj is the Boolean posted by AlipayHelper.check, so the toast text ends in true
		// or false.
		case 6: { // 支付宝查询账户返回
			Toast.makeText(Initializer.getApplication(), "检查结果为：" + msg.obj,
					Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			break;
		}
	}
}
