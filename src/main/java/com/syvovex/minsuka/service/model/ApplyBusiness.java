/*
 * Plain holder for a business application: phone, address, type, work text and five image fields,
 * all strings.
 */
package com.syvovex.minsuka.service.model;

public class ApplyBusiness {
	public String phone;
	public String address;
	public String type;
	public String work;
	public String gszz_image1;
	public String case_image1;
	public String case_image2;
	public String case_image3;
	public String sf_image1;
}
