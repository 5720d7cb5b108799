/*
 * Serializable data holder for a news item, so it can go through Java serialization; toString
 * prints all seven fields.
 */
package com.syvovex.minsuka.home.model;

import java.io.Serializable;

public class Information implements Serializable{
	/**
	 * A fixed version id keeps stored instances readable while the class changes in compatible
	 * ways.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String time;
	public String from;
	public String imageurl;
	public String introduce;
	public String detailurl;
	@Override
	public String toString() {
		return "Information [id=" + id + ", title=" + title + ", time=" + time
				+ ", from=" + from + ", imageurl=" + imageurl + ", introduce="
				+ introduce + ", detailurl=" + detailurl + "]";
	}
	
}
