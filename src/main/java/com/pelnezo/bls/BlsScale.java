/*
 * Holds two conversion factors, one for longitude and one for latitude, as public fields filled by
 * a constructor or the setters; the no-argument form leaves both at 0.
 */
package com.pelnezo.bls;

/**
 * 地图比例尺：每度经度、每度纬度对应的米数
 */
public class BlsScale {

	public double lngScale;

	public double latScale;

	public BlsScale() {
	}

	public BlsScale(double lngScale, double latScale) {
		this.lngScale = lngScale;
		this.latScale = latScale;
	}

	public void setLngScale(double lngScale) {
		this.lngScale = lngScale;
	}

	public void setLatScale(double latScale) {
		this.latScale = latScale;
	}
}
