/*
 * Carries a total count alongside a list of AppointmentInfoParam entries; the two are set
 * separately, so total need not match the list size.
 */
package com.hikvision.master.appointment.bean;

import java.util.List;

public class AppointmentParams {

	private int total;
	private List<AppointmentInfoParam> visitors;

	public int getTotal() {
		return total;
	}

	public List<AppointmentInfoParam> getVisitors() {
		return visitors;
	}

	public void setVisitors(List<AppointmentInfoParam> visitors) {
		this.visitors = visitors;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
