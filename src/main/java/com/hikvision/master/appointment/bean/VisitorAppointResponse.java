/*
 * Reply to an appointment request: an int Status, a Description text, and in Params the
 * appointment as an AppointmentInfoParam, which is null if it was never filled.
 */
package com.hikvision.master.appointment.bean;

/**
 * 访客预约请求(visitorAppoint)的返回信息
 */
public class VisitorAppointResponse {

	private int Status;
	private String Description;
	private AppointmentInfoParam Params;

	public int getStatus() {
		return Status;
	}

	public String getDescription() {
		return Description;
	}

	public AppointmentInfoParam getParams() {
		return Params;
	}
}
