/*
 * Reply listing visitor identities. Each Params entry holds a display name and an identity ID.
 * GuestRadioBtnAdapter shows getName for each entry and hands back the chosen entry.
 */
package com.hikvision.master.appointment.bean;

import java.util.List;

/**
 * 访客身份列表请求(getIdentityList)的返回信息
 */
public class VisitorIdentityInfo {

	private int Status;
	private String Description;
	private List<Params> Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public List<Params> getParams() {
		return Params;
	}

	/**
	 * 一种访客身份
	 */
	public static class Params {
		private String name;
		private String identityId;

		public String getName() {
			return name;
		}

		public String getIdentityId() {
			return identityId;
		}
	}
}
