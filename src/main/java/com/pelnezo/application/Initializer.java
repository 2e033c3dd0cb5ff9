/*
 * Holds the Application and a single Initializer instance, both set by initialize. initialize must
 * run first, because getApplication and the version methods read the stored Application. The
 * instance also carries a replaceable origin location and pushes host settings into Config.
 */
package com.pelnezo.application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.pelnezo.bls.BlsLocation;

/**
 * 初始化类
 */
public class Initializer {
	private static Application mApplication = null;
	private static Initializer instance = null;
	private BlsLocation origin = new BlsLocation(120,30);

	/**
	 * 初始化
	 * @param application Application对象
	 */
	public static void initialize(Application application) {
		mApplication = application;
		instance = new Initializer();
	}
	
	public static Initializer getInstance() {
		return instance;
	}
	
	/**
	 * 获取全局的Application对象
	 * @return
	 */
	public static Application getApplication() {
		// A missing initialize call is only logged, and null is still returned.
		if (null ==mApplication) 
			Log.e("IVMS_MCU_Park_Lib", "你必须在这个方法之前调用initialize()方法，我们建议你在Application类中调用这个类初始化！");
		
		return mApplication;
	}

	public static void setInstance(Initializer instance) {
		Initializer.instance = instance;
	}

	public void setHostAddress(String strIp, String strPort) {
		// Both parts are required, and if either is null or empty nothing changes.
		if (TextUtils.isEmpty(strIp) || TextUtils.isEmpty(strPort)) {
			return;
		}
		Config.getIns().setMspUrl(strIp);
		// The preferences keep only the IP, while the static host gets both parts joined by a
		// colon, so an ip and 443 become ip:443.
		Config.setMspHost(String.format("%s:%s", strIp, strPort));
	}

	public void setOrigin(BlsLocation origin) {
		this.origin = origin;
	}

	public BlsLocation getOrigin() {
		return origin;
	}

	public int getCurVersionCode() {
		// Stays 0 if the package lookup throws, for instance when initialize has not run.
		int ret = 0;
		try {
			PackageInfo packageInfo = mApplication.getPackageManager().getPackageInfo(
					mApplication.getPackageName(), 0);
			ret = packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public String getCurVersionName() {
		// This default is returned only if the lookup throws.
		String ret = "1.0.0";
		try {
			PackageInfo packageInfo = mApplication.getPackageManager().getPackageInfo(
					mApplication.getPackageName(), 0);
			ret = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
