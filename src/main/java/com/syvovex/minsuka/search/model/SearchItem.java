/*
 * Holds one search result as public fields; toString prints name, introduce, imageurl and
 * detailurl but leaves out id and type.
 */
package com.syvovex.minsuka.search.model;

public class SearchItem {
	public String id;
	public String name;
	public String introduce;
	public String imageurl;
	public String detailurl;
	public String type;

	@Override
	public String toString() {
		return "MinsuExpert [name=" + name + ", introduce=" + introduce
				+ ", imageurl=" + imageurl + ", detailurl=" + detailurl + "]";
	}

}
