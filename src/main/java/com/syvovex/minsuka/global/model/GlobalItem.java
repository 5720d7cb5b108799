package com.syvovex.minsuka.global.model;

/** One homestay of a city's search list. */
public class GlobalItem {
	/**
	 * Kept as a string. The list adapter stores it on each row under item_id.
	 */
	public String id;
	public String cityname;
	public String name;
	public String address;
	public String phone;
	public String imageurl;
}
