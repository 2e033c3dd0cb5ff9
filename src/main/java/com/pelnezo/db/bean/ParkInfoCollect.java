/*
 * Plain record for one park: a nullable database id, the park id, its name and a uuid, with a full
 * constructor and a getter and setter for each field.
 */
package com.pelnezo.db.bean;

/**
 * 停车场信息（PARKINFO_COLLECT表）
 */
public class ParkInfoCollect {

	/**
	 * Boxed, so a record not yet stored can carry no id.
	 */
	private Long id;

	private long parkID;

	private String parkName;

	private String uuid;

	public ParkInfoCollect(Long id, long parkID, String parkName, String uuid) {
		this.id = id;
		this.parkID = parkID;
		this.parkName = parkName;
		this.uuid = uuid;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getParkID() {
		return parkID;
	}

	public void setParkID(long parkID) {
		this.parkID = parkID;
	}

	public String getParkName() {
		return parkName;
	}

	public void setParkName(String parkName) {
		this.parkName = parkName;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
