/*
 * Holds a longitude, latitude and altitude. The two-argument constructor sets altitude to 0, and
 * only longitude and latitude can be changed afterwards.
 */
package com.pelnezo.bls;

/**
 * 位置：经度、纬度（度）和高度
 */
public class BlsLocation {

	private double lng;

	private double lat;

	private double alt;

	public BlsLocation() {
	}

	public BlsLocation(double lng, double lat) {
		this(lng, lat, 0);
	}

	public BlsLocation(double lng, double lat, double alt) {
		this.lng = lng;
		this.lat = lat;
		this.alt = alt;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
}
