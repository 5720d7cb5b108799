/*
 * Data holder for a carousel banner; every field, including sort and the delete and show flags, is
 * a String, and toString lists all ten.
 */
package com.syvovex.minsuka.home.model;

public class Banner {

	/**
	 * GetLocalData.getTopBanner fills only id, title, imageurl and linkUrl; the other fields stay
	 * null.
	 */
	public String id;
	public String createtime;
	public String imageurl;
	public String isdelete;
	public String isshow;
	public String linkUrl;
	public String modifytime;
	public String operid;
	public String sort;
	public String title;
	@Override
	public String toString() {
		return "Banner [id=" + id + ", createtime=" + createtime + ", imageurl="
				+ imageurl + ", isdelete=" + isdelete + ", isshow=" + isshow
				+ ", linkUrl=" + linkUrl + ", modifytime=" + modifytime
				+ ", operid=" + operid + ", sort=" + sort + ", title=" + title
				+ "]";
	}
	
}
