/*
 * Simple XML bean mapping one optional VisitorIdentitys element to a string; because required =
 * false, a missing element leaves the field null instead of failing the read.
 */
package com.hikvision.master.appointment.bean;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
class VisitorIdentityParam {
	@Element(required = false)
	private String VisitorIdentitys;

	public String getVisitorIdentitys() {
		return VisitorIdentitys;
	}

	public void setVisitorIdentitys(String visitorIdentitys) {
		VisitorIdentitys = visitorIdentitys;
	}

	@Override
	public String toString() {
		return "VisitorIdentityParam [VisitorIdentitys=" + VisitorIdentitys + "]";
	}
}
