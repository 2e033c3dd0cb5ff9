/*
 * Holds two helpers: a check for whether an app is installed, by package name, and the link filter
 * that the payment WebView uses to keep platform and asset pages inside and hand every other URL
 * to an outside app.
 */
package com.pelnezo.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.hikvision.master.util.Logger;
import com.pelnezo.application.Config;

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

	/**
	 * 网页中的链接只在平台服务器和本地页面内跳转；其他网站交给系统浏览器打开，外部网页不能调用注册给页面的本地接口
	 *
	 * @return true 已交给系统浏览器，WebView不加载
	 */
	public static boolean openOutsideLink(Context context, String url) {
		Uri uri = Uri.parse(url);
		// Only hosts are compared, and case is ignored, so any port on the platform host stays in
		// the WebView; a URL without a host, such as mailto:, goes outside.
		String platformHost = Uri.parse(Config.HTTPS + Config.getMspHost()).getHost();
		if (url.startsWith("file:///android_asset/") || (uri.getHost() != null && uri.getHost().equalsIgnoreCase(platformHost))) {
			return false;
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Logger.e("CommonUtil", "no app opens " + url);
		}
		// Returns true even when no app can open the URL, so the WebView still does not load it.
		return true;
	}
}
