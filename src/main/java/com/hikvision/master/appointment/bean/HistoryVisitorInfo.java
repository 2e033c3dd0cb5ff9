/*
 * Reply to the history-visitor request: an int Status and a list of read-only visitor records made
 * of string fields. getParams returns null if the list was never filled, and
 * AppointmentHistoryGridAdapter.setDatas turns such a null into an empty list.
 */
package com.hikvision.master.appointment.bean;

import java.util.List;

/**
 * 历史访客请求(getHistoryVisitor)的返回信息
 */
public class HistoryVisitorInfo {

	private int Status;
	private List<Params> Params;

	public int getStatus() {
		return Status;
	}

	public List<Params> getParams() {
		return Params;
	}

	/**
	 * 一位历史访客
	 */
	public static class Params {
		private String visitorName;
		private String sex;
		private String phoneNum;
		private String carNumber;
		private String identityName;
		private String identityID;
		private String credentials;
		private String credentialsType;

		public String getVisitorName() {
			return visitorName;
		}

		public String getSex() {
			return sex;
		}

		public String getPhoneNum() {
			return phoneNum;
		}

		public String getCarNumber() {
			return carNumber;
		}

		public String getIdentityName() {
			return identityName;
		}

		public String getIdentityID() {
			return identityID;
		}

		public String getCredentials() {
			return credentials;
		}

		public String getCredentialsType() {
			return credentialsType;
		}
	}
}
