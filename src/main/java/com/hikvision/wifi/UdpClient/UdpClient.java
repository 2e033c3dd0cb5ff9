package com.hikvision.wifi.UdpClient;

import android.text.TextUtils;

// udpclient do the specific action, it contains native call
public class UdpClient {
	/**
	 * Read only by the constructor, which runs once, so a path set after the first getInstance
	 * call has no effect.
	 */
	private static String mLoadLibraryAbsPath = null;

	public native int config(String host, int port, String ssid, String key, int separator, int freq,
			int period, int idleTime1, int idleTime2, int residueIdleTime1, int residueIdleTime2,
			int circleTime1, int circleTime2, int residueCircleTime1, int residueCircleTime2);
	public native int stop();

	private static UdpClient mInstance = null;
	public synchronized static UdpClient getInstance() {
		if(mInstance == null) {
			mInstance = new UdpClient();
			return mInstance;
		}
		
		return mInstance;
	}

	/**
	 * Set this before the first getInstance call. The value is used as a directory prefix, so it
	 * must end with a path separator.
	 */
	public static void setLoadLibraryAbsPath(String absPath) {
		mLoadLibraryAbsPath = absPath;
	}
	
	/**
	 * The native methods work only if this load succeeded. Load errors are just printed, so a
	 * failed load shows up later as UnsatisfiedLinkError from config or stop.
	 */
	private UdpClient() {
		if(TextUtils.isEmpty(mLoadLibraryAbsPath)) {
			try {
				System.loadLibrary("UdpClient");
			}
			catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
			catch (SecurityException e) {
				e.printStackTrace();
			}
		}else {
			try {
				StringBuilder pathBuilder = new StringBuilder(mLoadLibraryAbsPath);
				pathBuilder.append("libUdpClient.so");
				System.load(pathBuilder.toString());
			}
			catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
			catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}
	
}
