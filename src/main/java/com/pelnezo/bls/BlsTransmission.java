/*
 * Records one sighting of a beacon with its time, signal strength and estimated distance. clone
 * copies these values while sharing the same BlsBeacon object.
 */
package com.pelnezo.bls;

/**
 * 一次扫描到的基站数据：基站、扫描时间、信号强度和估算距离（米）
 */
public class BlsTransmission implements Cloneable {

	private BlsBeacon beacon;

	private long timestamp;

	private int rssi;

	private double accuracy;

	public BlsTransmission(BlsBeacon beacon, long timestamp, int rssi, double accuracy) {
		this.beacon = beacon;
		this.timestamp = timestamp;
		this.rssi = rssi;
		this.accuracy = accuracy;
	}

	public BlsBeacon getBeacon() {
		return beacon;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(double accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * 复制扫描数据；基站对象为共用
	 */
	@Override
	public BlsTransmission clone() {
		try {
			// Object.clone makes a field-by-field copy, so only the beacon reference is shared;
			// the catch cannot run because the class implements Cloneable.
			return (BlsTransmission) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
