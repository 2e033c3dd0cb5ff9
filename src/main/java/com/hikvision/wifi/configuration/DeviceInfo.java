/*
 * Holds one device found by Bonjour discovery: its name, address, port, type, serial number and
 * state. Each field has a plain getter and setter, and the state starts as NOTH until set.
 */
package com.hikvision.wifi.configuration;

/**
 * Bonjour发现的设备信息：服务名为 name&type&serial&state
 */
public class DeviceInfo {
	/**
	 * 设备状态：NOTH 未配置，WIFI 已连上wifi，PLAT 已连上平台，REPORT 报警上报
	 */
	public enum DevceState {
		NOTH, WIFI, PLAT, REPORT
	}

	private String name;
	private String ip;
	private int port;
	private String type;
	private String serialNo;
	/**
	 * Defaults to NOTH, so getState returns null only if null is set explicitly.
	 */
	private DevceState state = DevceState.NOTH;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public DevceState getState() {
		return state;
	}

	public void setState(DevceState state) {
		this.state = state;
	}
}
