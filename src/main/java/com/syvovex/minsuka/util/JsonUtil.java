/*
 * Turns server JSON into model lists and city names, and also builds a fixed version object. Each
 * list parser returns null, never an empty list, when its input is missing or has no elements.
 * Otherwise it returns one model per element that is a JSON object and skips the rest. Fields
 * missing from an element become empty strings through optString. getExpertlist, getCaselist and
 * getInfolist take an object and read its "list" or "rows" array; the getHome parsers and
 * getCityMinsulist take the array directly.
 */
package com.syvovex.minsuka.util;

import com.syvovex.minsuka.global.model.GlobalItem;
import com.syvovex.minsuka.home.model.Banner;
import com.syvovex.minsuka.home.model.Information;
import com.syvovex.minsuka.home.model.MinsuExpert;
import com.syvovex.minsuka.home.model.SuccessCase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Mutable static; getVersionInfo reads its current value on each call.
	 */
	public static  String  apk_url="http://192.168.2.110:8080/new.apk";
	
	/**
	 * Builds the version object locally rather than from a response: result true, version 2, a
	 * fixed version name and the current apk_url.
	 */
	public static  JSONObject getVersionInfo(){
		JSONObject jsObj=new JSONObject();
		
		try{
			jsObj.put("result", true);
			jsObj.put("version", 2);
			jsObj.put("versionname","V1.0.1");
			jsObj.put("url", apk_url);
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		LogUtil.logzjp("得到版本信息="+jsObj.toString());
		return jsObj;
	}
	
	
	
	
	/**
	 * Elements here carry no type field, so the caller's type is stamped on every expert.
	 * ServiceListAdapter uses type 3 to show the source instead of years and school.
	 */
	public static ArrayList<MinsuExpert> getExpertlist(int type,JSONObject data) {
		
		ArrayList<MinsuExpert> list = null;

		if (data != null) {
			JSONArray jsonArray = data.optJSONArray("list");
			if (jsonArray != null && jsonArray.length() > 0) {

				list = new ArrayList<MinsuExpert>();
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject item = jsonArray.optJSONObject(i);
					if (item != null) {

						MinsuExpert temp = new MinsuExpert();
						temp.id = item.optString("id");
						temp.name = item.optString("nickname");

						temp.workTime = item.optString("workTime");
						temp.honor = item.optString("honor");
						temp.finishSchool = item.optString("finishSchool");

						temp.imageurl = item.optString("avatar");
						temp.source=item.optString("source");
						
						temp.type=type;

						list.add(temp);

					}

				}

			} else {
				LogUtil.logzjp("getExpertlist,list为空");
			}

		}

		return list;

	}
	
	public static ArrayList<SuccessCase> getCaselist(JSONObject data) {
		
		ArrayList<SuccessCase> list = null;

		if (data != null) {
			// getInfolist reads the same "rows" array and the same five fields into Information
			// objects.
			JSONArray jsonArray = data.optJSONArray("rows");
			if (jsonArray != null && jsonArray.length() > 0) {

				list = new ArrayList<SuccessCase>();
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject item = jsonArray.optJSONObject(i);
					if (item != null) {

						SuccessCase temp = new SuccessCase();
						temp.id = item.optString("id");
						temp.time = item.optString("createtime");
						temp.imageurl = item.optString("imagePath");
						temp.from = item.optString("source");
						temp.title=item.optString("title");

						list.add(temp);

					}

				}

			} else {
				LogUtil.logzjp("getCaselist,list为空");
			}

		}

		return list;

	}
	
	public static ArrayList<Information> getInfolist(JSONObject data) {
		
		ArrayList<Information> list = null;

		if (data != null) {
			JSONArray jsonArray = data.optJSONArray("rows");
			if (jsonArray != null && jsonArray.length() > 0) {

				list = new ArrayList<Information>();
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject item = jsonArray.optJSONObject(i);
					if (item != null) {

						Information temp = new Information();
						
						temp.id = item.optString("id");
						temp.title = item.optString("title");

						temp.time = item.optString("createtime");
						temp.imageurl = item.optString("imagePath");
						temp.from = item.optString("source");
						
						list.add(temp);

					}

				}

			} else {
				LogUtil.logzjp("getInfolist,list为空");
			}

		}

		return list;

	}
	
//	首页专家
	
	
	public static ArrayList<MinsuExpert> getHomeExpertlist(JSONArray jsonArray) {
		
		// Unlike getExpertlist, this reads type from each element with optInt, which gives 0 when
		// it is missing, and also reads userStatus. workTime, honor, finishSchool and source are
		// not read.
		ArrayList<MinsuExpert> list = null;

		
			if (jsonArray != null && jsonArray.length() > 0) {

				list = new ArrayList<MinsuExpert>();
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject item = jsonArray.optJSONObject(i);
					if (item != null) {

						MinsuExpert temp = new MinsuExpert();
						temp.id = item.optString("id");
						temp.name = item.optString("nickname");
						temp.imageurl = item.optString("avatar");
						temp.userStatus=item.optString("userStatus");
						
						temp.type=item.optInt("type");

						list.add(temp);

					}

				}

			} else {
				LogUtil.logzjp("getHomeExpertlist,list为空");
			}


		return list;

	}
	
	/**
	 * Home cases carry only id, imagePath and title.
	 */
	public static ArrayList<SuccessCase> getHomeCaselist(JSONArray jsonArray) {
		
		ArrayList<SuccessCase> list = null;

			if (jsonArray != null && jsonArray.length() > 0) {

				list = new ArrayList<SuccessCase>();
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject item = jsonArray.optJSONObject(i);
					if (item != null) {

						SuccessCase temp = new SuccessCase();
						temp.id = item.optString("id");
						temp.imageurl = item.optString("imagePath");
						temp.title=item.optString("title");

						list.add(temp);

					}

				}

			} else {
				LogUtil.logzjp("getHomeCaselist,list为空");
			}


		return list;

	}
	
	/**
	 * Home information items carry only id, imagePath and title.
	 */
	public static ArrayList<Information> getHomeInfolist(JSONArray jsonArray) {
		
		ArrayList<Information> list = null;

		if (jsonArray != null && jsonArray.length() > 0) {

				list = new ArrayList<Information>();
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject item = jsonArray.optJSONObject(i);
					if (item != null) {

						Information temp = new Information();
						
						temp.id = item.optString("id");
						temp.imageurl = item.optString("imagePath");
						temp.title=item.optString("title");

						
						list.add(temp);

					}

				}

			} else {
				LogUtil.logzjp("getHomeInfolist,list为空");
			}


		return list;

	}
	
	/**
	 * Every banner field is copied as a string, including sort and the flag fields.
	 */
	public static ArrayList<Banner> getHomeToplist(JSONArray jsonArray) {
		
		ArrayList<Banner> list = null;

		if (jsonArray != null && jsonArray.length() > 0) {

				list = new ArrayList<Banner>();
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject item = jsonArray.optJSONObject(i);
					if (item != null) {

						Banner temp = new Banner();
						
						temp.id = item.optString("id");
						temp.createtime = item.optString("createtime");

						temp.imageurl = item.optString("imagePath");
						temp.isdelete = item.optString("isdelete");
						temp.isshow = item.optString("isshow");
						temp.linkUrl = item.optString("linkUrl");
						temp.modifytime= item.optString("modifytime");
						temp.operid= item.optString("operid");
						temp.sort= item.optString("sort");
						temp.title= item.optString("title");
						
						list.add(temp);

					}

				}

			} else {
				LogUtil.logzjp("getHomeToplist,list为空");
			}


		return list;

	}
	
	
	
	/**
	 * The item name comes from "title", the image from "image" and the phone from "contactPhone".
	 */
	public static ArrayList<GlobalItem> getCityMinsulist(JSONArray jsonArray) {
		
		ArrayList<GlobalItem> list = null;

		if (jsonArray != null && jsonArray.length() > 0) {

				list = new ArrayList<GlobalItem>();
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject item = jsonArray.optJSONObject(i);
					if (item != null) {

						GlobalItem temp = new GlobalItem();
						
						temp.id = item.optString("id");
						temp.name = item.optString("title");
						temp.imageurl = item.optString("image");
						temp.address = item.optString("address");
						temp.phone=item.optString("contactPhone");
						
						list.add(temp);

					}

				}

			} else {
				LogUtil.logzjp("getCityMinsulist,list为空");
			}


		return list;

	}
	
	/**
	 * Walks the keys "a" to "z" in order and appends each key's areaCity values, so names come out
	 * grouped by key. For example, {"b":[{"areaCity":"X"}],"a":[{"areaCity":"Y"}]} yields
	 * ["Y","X"]. Any other keys are ignored, and an element without areaCity adds an empty string.
	 */
	public static String[] getCityNameList(JSONObject obj){
		String[] initials={"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
		
		 String[] cityNameArray=null;
		 ArrayList<String> list=new ArrayList<String>();
		 
		  if(obj!=null){
			
			 for(int i=0;i<initials.length;i=i+1){
				 
				 JSONArray jsonArray=obj.optJSONArray(initials[i]);
				 
				 if(jsonArray!=null&&jsonArray.length()>0){
					 
					 for(int index=0;index<jsonArray.length();index++){
						 
						 JSONObject cityJsonObject=jsonArray.optJSONObject(index);
						 
						 if(cityJsonObject!=null){
							 
							 list.add(cityJsonObject.optString("areaCity"));
						 }
						 
					 }
					 
					 
				 }
				 
			 }
			 
		 }
		 
		  // Returns null rather than an empty array when no names were found, including when obj
		  // is null.
		  if(list.size()>0){
			  cityNameArray=new String[list.size()];
			  list.toArray(cityNameArray);
		  }
		  
		  if(cityNameArray!=null&&cityNameArray.length>0){
			  
			  LogUtil.logtest("得到所有城市个数，nameArray="+cityNameArray.length);
		  }
		
		return cityNameArray;
	}
	
	
}
