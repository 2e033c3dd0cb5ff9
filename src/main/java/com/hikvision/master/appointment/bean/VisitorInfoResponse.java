/*
 * Simple XML envelope for a reply: a Status code, a Description text and a nested VisitorInfoParam
 * under Params, all optional, so a reply lacking them still parses with Status 0 and null for the
 * others.
 */
package com.hikvision.master.appointment.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
class VisitorInfoResponse {
	@Element(required = false)
	private int Status;
	@Element(required = false)
	private String Description;
	@Element(required = false)
	private VisitorInfoParam Params;

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public VisitorInfoParam getParams() {
		return Params;
	}

	public void setParams(VisitorInfoParam params) {
		Params = params;
	}

	@Override
	public String toString() {
		return "VisitorInfo [Status=" + Status + ", Description=" + Description + ", Params=" + Params + "]";
	}
}
