/*
 * Plain string holder for an expert application; UpLoadReportTask sends each of its ten fields as
 * one form part.
 */
package com.syvovex.minsuka.service.model;

public class ApplyExpert {
	public String name;
	public String phone;
	public String time;
	public String school;
	public String type;
	public String work;
	public String honor;
	public String imagePath1;
	public String imagePath2;
	public String imagePath3;
}
