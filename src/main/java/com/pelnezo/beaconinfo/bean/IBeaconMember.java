/*
 * One member element of the beacon collection. Its b3_beacon child is required, so a member
 * lacking it fails to parse.
 */
package com.pelnezo.beaconinfo.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * wfs:member，内含一个hikvision2qi:b3_beacon要素
 */
@Root(name = "member", strict = false)
public class IBeaconMember implements Serializable {

	@Element(name = "b3_beacon")
	private IBeaconBody hikvision2qi_b3_beacon;

	public IBeaconBody getHikvision2qi_b3_beacon() {
		return hikvision2qi_b3_beacon;
	}
}
