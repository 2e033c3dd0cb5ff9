/*
 * Maps a beacon or origin feature from the XML response through Simple XML: uuid, major, minor,
 * longitude and latitude. Each is optional and left null when absent, and strict=false lets
 * unknown elements pass.
 */
package com.pelnezo.beaconinfo.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * WFS要素中的信标或地图原点：uuid、major、minor和经纬度
 */
@Root(strict = false)
public class IBeaconBody implements Serializable {

	@Element(required = false)
	private String uuid;

	@Element(required = false)
	private Integer major;

	@Element(required = false)
	private Integer minor;

	@Element(required = false)
	private Double longitude;

	@Element(required = false)
	private Double latitude;

	public String getUuid() {
		return uuid;
	}

	public Integer getMajor() {
		return major;
	}

	public Integer getMinor() {
		return minor;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Double getLatitude() {
		return latitude;
	}
}
