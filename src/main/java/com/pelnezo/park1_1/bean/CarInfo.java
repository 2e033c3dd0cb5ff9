/*
 * Holds car-finding data: a parking record code, a map type, two parking ids, a start point with
 * start and end floors, and a route made of coordinate pairs. The constructor seeds startLocation
 * with two zeros, so a new object always starts as [0, 0], meaning no new start point.
 */
package com.pelnezo.park1_1.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 寻车信息：页面searchCar传入，地图页面通过getMapInitData等取回
 */
public class CarInfo {

	/** 停车记录编号 */
	private String recordSyscode;

	/** 地图类型，1为平台地图页面，其他为本地ol3页面 */
	private int mapType;

	/** 停车场编号 */
	private int parkingId;

	private int parkID;

	/** 起点（纬度、经度），[0, 0]表示无新的起点 */
	private ArrayList<Double> startLocation = new ArrayList<Double>();

	/** 起点楼层 */
	private int sFloorId;

	/** 终点楼层 */
	private int eFloorId;

	/** 路线点（经度、纬度） */
	private List<List<Double>> route;

	/**
	 * The two zeros make sure getStartLocation has indexes 0 and 1 until setStartLocation replaces
	 * the list.
	 */
	public CarInfo() {
		startLocation.add(0.0);
		startLocation.add(0.0);
	}

	public String getRecordSyscode() {
		return recordSyscode;
	}

	public void setRecordSyscode(String recordSyscode) {
		this.recordSyscode = recordSyscode;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public int getParkingId() {
		return parkingId;
	}

	public void setParkingId(int parkingId) {
		this.parkingId = parkingId;
	}

	public int getParkID() {
		return parkID;
	}

	public void setParkID(int parkID) {
		this.parkID = parkID;
	}

	/**
	 * Returns the live list rather than a copy, so a caller that changes it changes this object;
	 * route's order is longitude first, the opposite of this list.
	 */
	public ArrayList<Double> getStartLocation() {
		return startLocation;
	}

	public void setStartLocation(ArrayList<Double> startLocation) {
		this.startLocation = startLocation;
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
