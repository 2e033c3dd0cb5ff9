/*
 * Root of the origin response: a FeatureCollection with exactly one required member. That member's
 * required b3_origin child is read as an IBeaconBody, giving the map origin's coordinates.
 */
package com.pelnezo.beaconinfo.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * wfs:FeatureCollection：停车场地图原点
 */
@Root(name = "FeatureCollection", strict = false)
public class OriginData implements Serializable {

	@Element(name = "member")
	private OriginMember member;

	public OriginMember getMember() {
		return member;
	}

	/**
	 * wfs:member，内含一个hikvision2qi:b3_origin要素
	 */
	@Root(name = "member", strict = false)
	public static class OriginMember implements Serializable {

		@Element(name = "b3_origin")
		private IBeaconBody hikvision2qi_b3_origin;

		public IBeaconBody getHikvision2qi_b3_origin() {
			return hikvision2qi_b3_origin;
		}
	}
}
