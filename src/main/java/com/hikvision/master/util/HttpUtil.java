/*
 * Asks Android's ConnectivityManager whether a network is connected and of which type, and
 * resolves the host part of a URL to an IP address string.
 */
package com.hikvision.master.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hikvision.master.MasterApplication;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * http的工具类 <br>
 * 提供判断网络是否连接、获取网络连接类型的方法 <br>
 */
public class HttpUtil {

	/**
	 * 检查网络是否可用
	 * 
	 * @return
	 */
	public static boolean isNetWorkConnected() {
		// Uses the application context, so it works without an activity.
		ConnectivityManager connectivityManager = (ConnectivityManager) MasterApplication
				.getIns().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @param context
	 *            上下文环境
	 * @return
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * @param context
	 * @return int 网络类型，未连接时返回-1
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// -1 means there is no active or no connected network; otherwise the result is the
		// ConnectivityManager type constant.
		int type = -1;

		if (networkInfo != null && networkInfo.isConnected()) {
			type = networkInfo.getType();
		}

		return type;
	}

	/**
	 * 
	 * 获取域名对应的IP
	 * 
	 * @param url
	 * @return String
	 */
	public static String getInetAddress(String url) {

		String ip = null;
		if (url == null) {
			return ip;
		} else {
			if (url.startsWith("https://")) {
				url = url.replace("https://", "");
			} else if (url.startsWith("http://")) {
				url = url.replace("http://", "");
			}
			// 去掉路径、查询参数和端口，只保留主机名
			url = url.split("[/?#]", 2)[0];
			// Removes a port only when the last colon comes after any closing bracket and the host
			// is either bracketed or has a single colon. So example.com:8080 becomes example.com,
			// [::1]:80 becomes [::1], and a bare ::1 is left whole.
			int colon = url.lastIndexOf(':');
			if (colon > url.lastIndexOf(']') && (url.startsWith("[") || colon == url.indexOf(':'))) {
				url = url.substring(0, colon);
			}

		}

		try {
			// A host that cannot be resolved is caught and logged, and the result stays null.
			InetAddress address = InetAddress.getByName(url);
			if (address != null) {
				ip = address.getHostAddress();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		Logger.i("getInetAddress", "ip=" + ip);
		return ip;
	}

}
