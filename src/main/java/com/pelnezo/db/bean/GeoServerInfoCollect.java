/*
 * Holds the map settings for one floor of a park: park and floor ids, a floor label, map centre
 * and URLs, an origin position, a layer name and a road name, on top of what JsonResult carries.
 * The origin position is kept as text and only becomes a usable coordinate pair after
 * analystLocationValue parses it into locationArr. getLocationArr returns that pair, so it returns
 * null until a parse succeeds. clear empties the fields again so the object can be reused.
 */
package com.pelnezo.db.bean;

import android.text.TextUtils;

import com.pelnezo.park1_1.bean.JsonResult;

import java.util.Arrays;

public class GeoServerInfoCollect  extends JsonResult{
	
	private Long id;
	
	private Long parkID;
	
	private Long floorID;
	
	private String floor = "";
	
	private String mapCenter = "";
	
	private String mapUrl = "";
	
	private String originPosition = "";
	
	private String parkingLayerName = "";
	
	private String titleUrl = "";
	
	private String roadName = "";
	
	public static final String KEY_FLOOR_LIST = "floorList";

	public GeoServerInfoCollect() {
		super();
	}

	public GeoServerInfoCollect(Long id, Long parkID, Long floorID, String floor, String mapCenter, String mapUrl,
			String originPosition, String parkingLayerName, String titleUrl, String roadName) {
		super();
		this.id = id;
		this.parkID = parkID;
		this.floorID = floorID;
		this.floor = floor;
		this.mapCenter = mapCenter;
		this.mapUrl = mapUrl;
		this.originPosition = originPosition;
		this.parkingLayerName = parkingLayerName;
		this.titleUrl = titleUrl;
		this.roadName = roadName;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Sets the park and floor ids to zero rather than null and drops the parsed location, but
	 * leaves id unchanged.
	 */
	public void clear(){
		 parkID = 0l;
		 floorID = 0l;
		 floor = "";
		 mapCenter = "";
		 mapUrl = "";
		 originPosition = "";
		 parkingLayerName = "";
		 titleUrl = "";
		 roadName = "";
		 locationArr = null;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	public Long getParkID() {
		return parkID;
	}

	public void setParkID(Long parkID) {
		this.parkID = parkID;
	}

	public Long getFloorID() {
		return floorID;
	}

	public void setFloorID(Long floorID) {
		this.floorID = floorID;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getMapCenter() {
		return mapCenter;
	}

	public void setMapCenter(String mapCenter) {
		this.mapCenter = mapCenter;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	public String getOriginPosition() {
		return originPosition;
	}

	public void setOriginPosition(String originPosition) {
		this.originPosition = originPosition;
	}

	public String getParkingLayerName() {
		return parkingLayerName;
	}

	public void setParkingLayerName(String parkingLayerName) {
		this.parkingLayerName = parkingLayerName;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}
	
	/**
	 * 转换成经纬度数组
	 */
	private double [] locationArr;
	
	/**
	 * Parses originPosition as "latitude,longitude" and stores the pair with longitude first:
	 * "30.5,114.3" gives {114.3, 30.5}. If the text is empty, has no comma or either part is not a
	 * number, nothing changes and any earlier locationArr stays. Text after a second comma is
	 * ignored.
	 */
	public void analystLocationValue(){
		if (!TextUtils.isEmpty(originPosition)) {
			if (originPosition.contains(",")) {
				// The limit of -1 keeps trailing empty parts, so "30.5," yields {"30.5", ""} and
				// fails the parse instead of losing the second index.
				String [] locationStrArr = originPosition.split(",", -1);
				double lat=0,lon=0;
				try {
					lat = Double.valueOf(locationStrArr[0]);
					lon= Double.valueOf(locationStrArr[1]);
				} 
				catch (NumberFormatException e) {
					e.printStackTrace();
					return;
				}
				// The array is created only after both numbers parse, so a failed parse never
				// leaves a half-filled pair.
				locationArr = new double [2];
				locationArr[0] = lon;
				locationArr[1] = lat;
			}
		}
	}
	
	public double[] getLocationArr() {
		return locationArr;
	}

	@Override
	public String toString() {
		return "GeoServerInfoCollect [id=" + id + ", parkID=" + parkID
				+ ", floorID=" + floorID + ", floor=" + floor + ", mapCenter="
				+ mapCenter + ", mapUrl=" + mapUrl + ", originPosition="
				+ originPosition + ", parkingLayerName=" + parkingLayerName
				+ ", titleUrl=" + titleUrl + ", roadName=" + roadName
				+ ", locationArr=" + Arrays.toString(locationArr) + "]";
	}
}
