/*
 * Two-field holder for the identification code and the owner name, with plain getters and setters;
 * both stay null until set.
 */
package com.pelnezo.park1_1.bean;

/**
 * 预约车位时交给页面的用户信息
 */
public class ReservedData {

	/** 识别码（登录名） */
	private String identificationCode;

	/** 车主姓名 */
	private String owner;

	public String getIdentificationCode() {
		return identificationCode;
	}

	public void setIdentificationCode(String identificationCode) {
		this.identificationCode = identificationCode;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
