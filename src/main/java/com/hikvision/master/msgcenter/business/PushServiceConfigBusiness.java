/*
 * Starts and stops server push through a synchronized singleton. startPushService reads the SDK
 * configuration for the push server address, initialises the push SDK with it, then asks EZOpenSDK
 * to start pushing. A BaseException only records its error code in ErrorsManager.
 */
package com.hikvision.master.msgcenter.business;

import android.content.Context;

import com.ezviz.push.sdk.EzvizPushSDK;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.util.Logger;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZSDKConfiguration;

public class PushServiceConfigBusiness {

	private static final String TAG = "PushServiceConfigBusiness";
	private static PushServiceConfigBusiness mSingleton = null;

	public static synchronized PushServiceConfigBusiness getInstance() {
		if (mSingleton == null) {
			mSingleton = new PushServiceConfigBusiness();
		}

		return mSingleton;
	}

	/**
	 * 
	 * 启用推送服务
	 * 
	 */
	public synchronized void startPushService(Context context) {

		try {
			EZSDKConfiguration config = EzvizAPI.getInstance()
					.getConfiguration();

			// With no configuration nothing is started and no error is recorded.
			if (config != null) {
				Logger.i(TAG,
						"initLibWithPush: get push addr " + config.getPushAddr());
				EzvizPushSDK.setDeBug(false);
				EzvizPushSDK.initSDK(context,
						"YOUR_PUSH_APP_KEY",
						"YOUR_PUSH_APP_SECRET",
						config.getPushAddr());
				// Called only after initSDK has set up the push SDK with the configured address.
				EZOpenSDK.getInstance().startPushService(context);
			}
		} catch (BaseException e) {
			ErrorsManager.getInstance().setLastError(e.getErrorCode());
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 停用推送服务
	 * 
	 */
	public synchronized void stopPushService() {
		EZOpenSDK.getInstance().stopPushService();
	}
}
