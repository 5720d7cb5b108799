/*
 * Supplies fixed sample content for the home and search screens: news items, banners, expert,
 * designer and merchant profiles, success cases and paged search results. Each method builds a new
 * ArrayList on every call and fills plain model objects in a loop, using the index i in their ids
 * and labels. Image and detail URLs come from the static constants below, most of them built on
 * the localhost base. No method keeps state between calls, so they can be called in any order.
 */
package com.syvovex.minsuka.home.model;

import com.syvovex.minsuka.search.model.SearchItem;

import java.util.ArrayList;

public class GetLocalData {

	/**
	 * Base that the image and detail constants below are appended to, so changing it moves every
	 * composed URL at once.
	 */
	public static final String localhost="http://203.0.113.10:8080/";
	public static final String imageurl1=localhost+"/test/minsu_1.png";
	public static final String imageurl2=localhost+"/test/minsu_2.png";
	public static final String imageurl3=localhost+"/test/minsu_2.png";
	public static final String imageurl4=localhost+"/test/minsu_4.png";
	public static final String imageurl5=localhost+"/test/minsu_5.png";
	public static final String expert_image1=localhost+"/test/expert_image1.png";
	public static final String expert_detail1=localhost+"/test/expert1.png";
	/**
	 * Unlike the other constants, this one is a full address of its own and does not use
	 * localhost.
	 */
	public static final String detailurl1="http://www.stay-portal.example/housedetail/detail_news.html?id=56";
	public static final String detailurl2=localhost+"/test/info2.png";
	public static final String detailurl3=localhost+"/test/info3.png";
	public static final String detailurl4=localhost+"/test/info4.png";
	public static final String detailurl5=localhost+"/test/info5.png";
	
	
	
	//获取置顶资讯
	public static ArrayList<Information> getTopInfo(){
		// Five items with ids top0 to top4. The if chain covers every value of i, so each item
		// gets both an imageurl and a detailurl; time, from and introduce stay null.
		ArrayList<Information> list=new ArrayList<Information>();
		for (int i = 0; i < 5; i++) {
			Information temp=new Information();
			temp.id="top"+i;
			temp.title="置顶新闻标题"+i;
			if(i==0){
				temp.imageurl=imageurl1;
				temp.detailurl=detailurl1;
			} else if(i==1){
				temp.imageurl=imageurl2;
				temp.detailurl=detailurl2;
			} else if(i==2){
				temp.imageurl=imageurl2;
				temp.detailurl=detailurl3;
			} else if(i==3){
				temp.imageurl=imageurl4;
				temp.detailurl=detailurl4;
			} else if(i==4){
				temp.imageurl=imageurl5;
				temp.detailurl=detailurl5;
			}
			
			list.add(temp);
		}
		return list;
		
	}
	
	//获取顶部轮播资讯
	public static ArrayList<Banner> getTopBanner(){
		// Title is set to an empty string rather than left null, and every banner links to
		// detailurl1 whatever its image.
		ArrayList<Banner> list=new ArrayList<Banner>();
		for (int i = 0; i < 5; i++) {
			Banner temp=new Banner();
			temp.id="top"+i;
			temp.title="";
			if(i==0){
				temp.imageurl=imageurl1;
				temp.linkUrl=detailurl1;
			} else if(i==1){
				temp.imageurl=imageurl2;
				temp.linkUrl=detailurl1;
			} else if(i==2){
				temp.imageurl=imageurl2;
				temp.linkUrl=detailurl1;
			} else if(i==3){
				temp.imageurl=imageurl4;
				temp.linkUrl=detailurl1;
			} else if(i==4){
				temp.imageurl=imageurl5;
				temp.linkUrl=detailurl1;
			}
			list.add(temp);
		}
		return list;
		
	}

	//获取民宿专家
	public static ArrayList<MinsuExpert> getMinsuExpert(){
		// Five profiles with type 1. getDesigner and getBusiness repeat the same pattern with
		// types 2 and 3 and the same ids top0 to top4, so an id is unique only within one list.
		ArrayList<MinsuExpert> list=new ArrayList<MinsuExpert>();
		for (int i = 0; i < 5; i++) {
			MinsuExpert temp=new MinsuExpert();
			temp.id="top"+i;
			temp.name="专家名字"+i;
			temp.honor="个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉";
			temp.type=1;
			temp.introduce="专家简介"+i;
			temp.imageurl=expert_image1;
			list.add(temp);
		}
		return list;
	}
	//获取设计大师
	public static ArrayList<MinsuExpert> getDesigner(){
		ArrayList<MinsuExpert> list=new ArrayList<MinsuExpert>();
		for (int i = 0; i < 5; i++) {
			MinsuExpert temp=new MinsuExpert();
			temp.id="top"+i;
			temp.name="设计大师"+i;
			temp.honor="个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉";
			temp.type=2;
			temp.introduce="设计大师"+i;
			temp.imageurl=expert_image1;
			list.add(temp);
		}
		return list;
	}
	//获取合作商户
	public static ArrayList<MinsuExpert> getBusiness(){
		ArrayList<MinsuExpert> list=new ArrayList<MinsuExpert>();
		for (int i = 0; i < 5; i++) {
			MinsuExpert temp=new MinsuExpert();
			temp.id="top"+i;
			temp.name="合作商户"+i;
			temp.honor="个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉个人荣誉";
			temp.type=3;
			temp.introduce="合作商户"+i;
			temp.imageurl=expert_image1;
			list.add(temp);
		}
		return list;
	}
	//获取成功案例
		public static ArrayList<SuccessCase> getSuccessCase(){
			// Three cases; the chain covers i from 0 to 2, so each one gets both URLs, along with
			// the same fixed time and source strings.
			ArrayList<SuccessCase> list=new ArrayList<SuccessCase>();
			for (int i = 0; i < 3; i++) {
				SuccessCase temp=new SuccessCase();
				temp.id="top"+i;
				temp.title="成功案例标题"+i;
				temp.time="2016-05-05";
				temp.from="九派新闻";
				temp.introduce="成功案例简介"+i;
				if(i==0){
					temp.imageurl=imageurl1;
					temp.detailurl=detailurl1;
				} else if(i==1){
					temp.imageurl=imageurl2;
					temp.detailurl=detailurl2;
				} else if(i==2){
					temp.imageurl=imageurl2;
					temp.detailurl=detailurl3;
				} 
				
				list.add(temp);
			}
			return list;
		}
		//最新资讯
				public static ArrayList<Information> getNewestInfo(){
					// Same three-item pattern as getSuccessCase, but it returns Information
					// objects with time, from and introduce set, which getTopInfo leaves null.
					ArrayList<Information> list=new ArrayList<Information>();
					for (int i = 0; i < 3; i++) {
						Information temp=new Information();
						temp.id="top"+i;
						temp.title="最新资讯标题"+i;
						temp.time="2016-05-08";
						temp.from="九派新闻";
						temp.introduce="最新资讯简介"+i;
						if(i==0){
							temp.imageurl=imageurl1;
							temp.detailurl=detailurl1;
						} else if(i==1){
							temp.imageurl=imageurl2;
							temp.detailurl=detailurl2;
						} else if(i==2){
							temp.imageurl=imageurl2;
							temp.detailurl=detailurl3;
						} 
						list.add(temp);
					}
					return list;
				}

				//最新资讯2
				public static ArrayList<Information> getNewestInfo2(){
					ArrayList<Information> list=new ArrayList<Information>();
					// Ten items, but the if chain only handles i from 0 to 2, so items top3 to
					// top9 keep null imageurl and detailurl.
					for (int i = 0; i < 10; i++) {
						Information temp=new Information();
						temp.id="top"+i;
						temp.title="最新资讯标题"+i;
						temp.time="2016-05-08";
						temp.from="九派新闻";
						temp.introduce="最新资讯简介"+i;
						if(i==0){
							temp.imageurl=imageurl1;
							temp.detailurl=detailurl1;
						} else if(i==1){
							temp.imageurl=imageurl2;
							temp.detailurl=detailurl2;
						} else if(i==2){
							temp.imageurl=imageurl2;
							temp.detailurl=detailurl3;
						} 
						list.add(temp);
					}
					return list;
				}	
				
				//获取搜索新数据1
						public static ArrayList<SearchItem> getSearchData1(){
							ArrayList<SearchItem> list=new ArrayList<SearchItem>();
							// First page of search results, with ids 0 to 4. These match what
							// getSearchDataMore(1) returns.
							for (int i = 0; i < 5; i++) {
								SearchItem temp=new SearchItem();
								temp.id=""+i;
								temp.name="专家名字"+i;
								temp.type="民宿专家";
								temp.introduce="专家简介"+i;
								temp.imageurl=expert_image1;
								temp.detailurl=expert_detail1;
								list.add(temp);
							}
							return list;
						}

						//按页获取搜索数据，每页5条，页码从1开始
						public static ArrayList<SearchItem> getSearchDataMore(int page){
							// page starts at 1: page 1 gives num 0 and ids 0 to 4, and page 3
							// gives num 2 and ids 10 to 14. Nothing checks the value, so page 0
							// gives num -1 and ids -5 to -1.
							int num=page-1;
							
							ArrayList<SearchItem> list=new ArrayList<SearchItem>();
							// The bounds span five values, so each page holds five items, and ids
							// continue from one page to the next with no gaps.
							for (int i = num*5; i < num*5+5; i++) {
								SearchItem temp=new SearchItem();
								temp.id=""+i;
								temp.name="专家名字"+i;
								temp.type="民宿专家";
								temp.introduce="专家简介"+i;
								temp.imageurl=expert_image1;
								temp.detailurl=expert_detail1;
								list.add(temp);
							}
							return list;
						}

}
