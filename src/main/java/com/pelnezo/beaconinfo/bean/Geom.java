/*
 * Simple XML binding for a geometry element holding one Point in the GML 3.2 namespace. The
 * element name defaults to the field name Point.
 */
package com.pelnezo.beaconinfo.bean;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root
public class Geom implements Serializable{

	@Element
	@Namespace(reference = "http://www.opengis.net/gml/3.2")
	private Point Point;
	
	@Override
	public String toString() {
		return "Geom[point="+Point+"]";
	}

	public Point getPoint() {
		return Point;
	}

	public void setPoint(Point point) {
		Point = point;
	}

}
