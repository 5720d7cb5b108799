/*
 * Plain data holder for one city entry; toString prints all three public fields, which callers
 * fill in directly.
 */
package com.syvovex.minsuka.global.model;

public class City {
	public String type;//C==>城市
	public String id;
	public String cityname;
	@Override
	public String toString() {
		return "City [type=" + type + ", id=" + id + ", cityname=" + cityname
				+ "]";
	}
	
	
}
