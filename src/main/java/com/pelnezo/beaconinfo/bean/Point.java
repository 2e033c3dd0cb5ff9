/*
 * Holds the pos text of a GML point, read from its namespaced pos element, and exposes it only
 * through toString.
 */
package com.pelnezo.beaconinfo.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * GML 3.2 点：pos为"经度 纬度"
 */
@Root(strict = false)
public class Point implements Serializable {

	@Element(required = false)
	@Namespace(reference = "http://www.opengis.net/gml/3.2")
	private String pos;

	@Override
	public String toString() {
		return "Point[pos=" + pos + "]";
	}
}
