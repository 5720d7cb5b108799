/*
 * Builds in-memory sample lists for the city screens: two hot-city lists of eight City objects
 * each, and one search list of ten GlobalItem objects. Each call creates new lists and objects, so
 * a caller may change what it gets back without affecting later calls. The search items take their
 * image URL from expert_image1, which is built from the localhost base.
 */
package com.syvovex.minsuka.global.model;

import java.util.ArrayList;

public class GlobalUtil {


	public static final String localhost="http://203.0.113.10:8080/";
	public static final String expert_image1=localhost+"/test/expert_image1.png";
	
	
	//获取热门城市
	 public static ArrayList<City> getHotCityList(){
		 ArrayList<City> hot_city_list=new ArrayList<City>();
		 
		 // Ids and names carry the same index, 0 to 7 here. getHotCityList2 goes on from 8 to 15,
		 // so the two lists never share an id.
		 for (int i = 0; i < 8; i++) {
			 City tempCity=new City();
			 tempCity.type="C";
			 tempCity.id=""+i;
			 tempCity.cityname="城市"+i;
			 hot_city_list.add(tempCity);
		}
		 return hot_city_list;
	 }
	 
	//获取热门城市2
		 public static ArrayList<City> getHotCityList2(){
			 ArrayList<City> hot_city_list=new ArrayList<City>();
			 
			 for (int i = 8; i < 16; i++) {
				 City tempCity=new City();
				 tempCity.type="C";
				 tempCity.id=""+i;
				 tempCity.cityname="城市"+i;
				 hot_city_list.add(tempCity);
			}
			 return hot_city_list; 
		 }
	 
	 //获取仅限城市列表
			 public static ArrayList<GlobalItem> getCitySearchList(){
				 ArrayList<GlobalItem> list=new ArrayList<GlobalItem>();
				 // Every item gets the same phone and image URL; only id, cityname, name and
				 // address change with i.
				 for (int i = 0; i < 10; i++) {
					 GlobalItem temp=new GlobalItem();
					 temp.id=""+i;
					 temp.cityname="城市"+i;
					 temp.name="饭店"+i;
					 temp.address="详细地址"+i;
					 temp.phone="123456";
					 temp.imageurl=expert_image1;
					 list.add(temp);
				}
				 return list;
			 }
}
