/*
 * Describes one beacon: its uuid, major and minor identifiers, its longitude and latitude, and the
 * park and floor it belongs to, on top of what JsonResult carries. checkValid replaces missing
 * values with zero or an empty string. clear overwrites every field the same way, id included.
 */
package com.pelnezo.db.bean;

import android.text.TextUtils;

import com.pelnezo.park1_1.bean.JsonResult;

public class IBeaconCollect extends JsonResult {

	private Long id;
	
	private String uuid;
	
	private Integer major;
	
	private Integer minor;
	
	private Double longitude;
	
	private Double latitude;
	
	private Integer parkID;
	
	private Integer floorId;

	/**
	 * Sets only id, so every other field stays null until it is set or checkValid runs.
	 */
	public IBeaconCollect(Long id) {
		this.id = id;
	}

	public IBeaconCollect() {
		super();
	}

	public IBeaconCollect(Long id, String uuid, Integer major, Integer minor,
			Double longitude, Double latitude, Integer parkID, Integer floorId) {
		super();
		this.id = id;
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
		this.longitude = longitude;
		this.latitude = latitude;
		this.parkID = parkID;
		this.floorId = floorId;
	}
	
	public void clear(){
		this.id = 0l;
		this.uuid = "";
		this.major = 0;
		this.minor = 0;
		this.longitude = 0.0d;
		this.latitude = 0.0d;
		this.parkID = 0;
		this.floorId = 0;
	}
	
	/**
	 * Returns the same instance so it can be chained after construction. Afterwards no getter
	 * returns null.
	 */
	public IBeaconCollect checkValid(){
		id = id==null?0:id;
		// TextUtils.isEmpty is true for both null and "", so either one becomes "".
		uuid = TextUtils.isEmpty(uuid)?"":uuid;
		major = major==null?0:major;
		minor = minor==null?0:minor;
		longitude = longitude==null?0:longitude;
		latitude = latitude==null?0:latitude;
		parkID = parkID==null?0:parkID;
		floorId = floorId==null?0:floorId;
		return this;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Unboxes the Integer field, so this throws a NullPointerException while parkID is still null,
	 * for example after the no-argument constructor when checkValid has not been called.
	 */
	public int getParkID() {
		return parkID;
	}

	public void setParkID(int parkID) {
		this.parkID = parkID;
	}

	public Integer getFloorId() {
		return floorId;
	}

	public void setFloorId(Integer floorId) {
		this.floorId = floorId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getMajor() {
		return major;
	}

	public void setMajor(Integer major) {
		this.major = major;
	}

	public Integer getMinor() {
		return minor;
	}

	public void setMinor(Integer minor) {
		this.minor = minor;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	@Override
	public String toString() {
		return "IBeaconCollect [id=" + id + ", uuid=" + uuid + ", major="
				+ major + ", minor=" + minor + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", parkID=" + parkID
				+ ", floorId=" + floorId + "]";
	}
}
