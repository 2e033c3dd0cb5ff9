/*
 * Read-only record of one appointment. Every field is a String, coded values such as status, sex
 * and the VIP flag included. The class has no setters, so values reach the private fields only
 * from outside normal calls.
 */
package com.hikvision.master.appointment.bean;

/**
 * 一条预约信息（预约列表的一项，预约成功返回的Params）
 */
public class AppointmentInfoParam {

	// 预约状态，1、2可查看详情，3、4置灰
	private String visitorStatus;
	private String startTime;
	private String endTime;
	private String visitorName;
	// 性别，1男2女
	private String sex;
	// 1为VIP
	private String isVip;
	// 来访人数
	private String population;
	private String phoneNumber;
	private String carNumber;
	private String identityName;
	private String identityId;
	// 来访事由
	private String purpose;
	private String visitorID;
	// 预约单号
	private String orderID;
	private String credentials;
	private String credentialsType;
	// 二维码图片地址，通过getPic获取
	private String barCodeUrl;

	/**
	 * Status is a String, so compare it with equals against "1" and similar values, not as a
	 * number.
	 */
	public String getVisitorStatus() {
		return visitorStatus;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getVisitorName() {
		return visitorName;
	}

	public String getSex() {
		return sex;
	}

	public String getIsVip() {
		return isVip;
	}

	public String getPopulation() {
		return population;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public String getIdentityName() {
		return identityName;
	}

	public String getIdentityId() {
		return identityId;
	}

	public String getPurpose() {
		return purpose;
	}

	public String getVisitorID() {
		return visitorID;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getCredentials() {
		return credentials;
	}

	public String getCredentialsType() {
		return credentialsType;
	}

	public String getBarCodeUrl() {
		return barCodeUrl;
	}

	@Override
	public String toString() {
		// Includes only the order ID, name, status and start time. The phone number, credentials,
		// car number and other personal fields stay out of the text.
		return "AppointmentInfoParam [orderID=" + orderID + ", visitorName=" + visitorName
				+ ", visitorStatus=" + visitorStatus + ", startTime=" + startTime + "]";
	}
}
