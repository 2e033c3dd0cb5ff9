/*
 * Write-only pair of an identity ID and a name. The setters store the values, but the class has no
 * getters.
 */
package com.hikvision.master.appointment.bean;

/**
 * 访客身份（编号和名称）
 */
public class GuestIdentifytInfo {

	private String mId;
	private String mName;

	public void setmId(String mId) {
		this.mId = mId;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}
}
