/*
 * Describes one beacon by major, minor, transmit power and fixed location; the uuid, MAC address
 * and measured power are set afterwards.
 */
package com.pelnezo.bls;

/**
 * 蓝牙基站：标识（major、minor、UUID、MAC）、发射功率和安装位置
 */
public class BlsBeacon {

	private final int major;

	private final int minor;

	private final int txPower;

	private final BlsLocation location;

	private int measuredPower;

	private String uuid;

	private String macAddr;

	public BlsBeacon(int major, int minor, int txPower, BlsLocation location) {
		this.major = major;
		this.minor = minor;
		this.txPower = txPower;
		// Measured power starts equal to the transmit power until setMeasuredPower overrides it.
		this.measuredPower = txPower;
		this.location = location;
	}

	public BlsLocation getLocation() {
		return location;
	}

	public void setMeasuredPower(int measuredPower) {
		this.measuredPower = measuredPower;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}
}
