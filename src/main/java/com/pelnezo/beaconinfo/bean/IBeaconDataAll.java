/*
 * Root of the beacon response. Simple XML collects every member element directly under
 * FeatureCollection into members, which starts as an empty list.
 */
package com.pelnezo.beaconinfo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * wfs:FeatureCollection：停车场的所有信标
 */
@Root(name = "FeatureCollection", strict = false)
public class IBeaconDataAll implements Serializable {

	@ElementList(inline = true, entry = "member", required = false)
	private List<IBeaconMember> members = new ArrayList<IBeaconMember>();

	public List<IBeaconMember> getMembers() {
		return members;
	}
}
