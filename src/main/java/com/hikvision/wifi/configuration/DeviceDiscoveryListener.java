package com.hikvision.wifi.configuration;

/**
 * Bonjour发现设备的回调（OneStepWifiConfigurationManager.startBonjour/startSmartBonjour）
 */
public interface DeviceDiscoveryListener {
	/**
	 * 发现设备；同一设备可能先无IP上报一次，解析出地址后再上报一次
	 */
	void onDeviceFound(DeviceInfo deviceInfo);

	/**
	 * 设备已注销
	 */
	void onDeviceLost(DeviceInfo deviceInfo);

	/**
	 * 发现服务出错
	 */
	void onError(String errorInfo, int errorCode);
}
