/*
 * Wraps the single Params object of the appointment list reply. It is read-only.
 */
package com.hikvision.master.appointment.bean;

/**
 * 预约列表请求(getVisitorList)的返回信息
 */
public class AppointmentInfo {

	private AppointmentParams Params;

	public AppointmentParams getParams() {
		return Params;
	}
}
