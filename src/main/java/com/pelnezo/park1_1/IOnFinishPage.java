/*
 * One-method callback that lets another component ask the implementing page to close itself.
 */
package com.pelnezo.park1_1;

/**
 * 支付成功后关闭页面的回调
 */
public interface IOnFinishPage {

	void onFinishPage();
}
