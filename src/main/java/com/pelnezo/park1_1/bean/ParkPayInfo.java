/*
 * Carries the selected car: the pay page URL, a photo URL, plate number, floor, space number, a
 * map URL, whether a parking record exists and the message for when it does not. There are only
 * getters and setters with no checks, so each string stays null and hasRecord stays false until
 * set.
 */
package com.pelnezo.park1_1.bean;

/**
 * 页面selectCar传入的选中车辆信息
 */
public class ParkPayInfo {

	/** 缴费页面地址 */
	private String url;

	/** 车辆照片地址 */
	private String img;

	private String plateNo;

	private String floor;

	private String spaceNo;

	/** 是否有停车记录 */
	private boolean hasRecord;

	private String mapUrl;

	/** 无停车记录时的提示 */
	private String message;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPlateNo() {
		return plateNo;
	}

	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getSpaceNo() {
		return spaceNo;
	}

	public void setSpaceNo(String spaceNo) {
		this.spaceNo = spaceNo;
	}

	public boolean isHasRecord() {
		return hasRecord;
	}

	public void setHasRecord(boolean hasRecord) {
		this.hasRecord = hasRecord;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
