/*
 * Runs Alipay SDK calls on new background threads and posts each result to the handler given at
 * construction. pay posts the result string under what 5 and check posts a Boolean under what 6,
 * which match the cases AlipayHandler handles.
 */
package com.pelnezo.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付
 */
public class AlipayHelper {

	
	private Activity mActivity = null;
	private Handler aliHandler = null;
	public AlipayHelper(Activity mActivity, Handler aliHandler) {
		this.mActivity = mActivity;
		this.aliHandler = aliHandler;
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(final String payInfo) {
		// 完整的符合支付宝参数规范的订单信息
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mActivity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = 5; // 支付结果
				msg.obj = result;
				// The result goes through the handler so that it is processed on the handler's
				// looper rather than on this worker thread.
				aliHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		// Each call starts its own thread, so overlapping calls run at the same time and their
		// messages may arrive in any order.
		payThread.start();
	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check(View v) {
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(mActivity);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = 6; // 账户查询结果
				msg.obj = isExist;
				aliHandler.sendMessage(msg);
			}
		};

		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();

	}
}
