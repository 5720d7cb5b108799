/*
 * Serializable profile record shared by experts, designers and partner merchants, which are told
 * apart by type. GetLocalData fills id, name, honor, type, introduce and imageurl, and leaves
 * workTime, finishSchool, source and userStatus null.
 */
package com.syvovex.minsuka.home.model;

import java.io.Serializable;

public class MinsuExpert implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String workTime;
	public String honor;
	public String finishSchool;
	public String imageurl;
	/**
	 * type is the one int field; GetLocalData sets it to 1, 2 or 3 depending on which list it
	 * builds.
	 */
	public int type;//身份标识 1.民宿专家  2.设计大师  3.合作商户
	public String introduce;
	public String source;
	public String userStatus;
	@Override
	public String toString() {
		return "MinsuExpert [id=" + id + ", name=" + name + ", workTime="
				+ workTime + ", honor=" + honor + ", finishSchool="
				+ finishSchool + ", imageurl=" + imageurl + ", type=" + type
				+ ", introduce=" + introduce + ", source=" + source
				+ ", userStatus=" + userStatus + "]";
	}
	
	
}
