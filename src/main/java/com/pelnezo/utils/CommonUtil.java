/*
 * Checks whether a package is installed by asking PackageManager for its info;
 * NameNotFoundException counts as not installed.
 */
package com.pelnezo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 通用工具
 */
public class CommonUtil {

	/**
	 * 应用是否已安装
	 */
	public static boolean isAppAvailable(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
