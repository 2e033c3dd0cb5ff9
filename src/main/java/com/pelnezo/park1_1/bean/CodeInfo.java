/*
 * Plain holder for a located start point: latitude and longitude as strings, start and end floor
 * ids, and a route as nested coordinate lists, with one getter and setter per field.
 */
package com.pelnezo.park1_1.bean;

import java.util.List;

/**
 * getQrCodeInfo、searchRoutes返回的Params：起点坐标、楼层和路线
 */
public class CodeInfo {

	/**
	 * Kept as text, unlike the doubles in CarInfo's startLocation, so callers must parse it before
	 * using it as a coordinate.
	 */
	private String searchLat;

	private String searchLong;

	private int sFloorId;

	private int eFloorId;

	private List<List<Double>> route;

	public String getSearchLat() {
		return searchLat;
	}

	public void setSearchLat(String searchLat) {
		this.searchLat = searchLat;
	}

	public String getSearchLong() {
		return searchLong;
	}

	public void setSearchLong(String searchLong) {
		this.searchLong = searchLong;
	}

	public int getsFloorId() {
		return sFloorId;
	}

	public void setsFloorId(int sFloorId) {
		this.sFloorId = sFloorId;
	}

	public int geteFloorId() {
		return eFloorId;
	}

	public void seteFloorId(int eFloorId) {
		this.eFloorId = eFloorId;
	}

	public List<List<Double>> getRoute() {
		return route;
	}

	public void setRoute(List<List<Double>> route) {
		this.route = route;
	}
}
