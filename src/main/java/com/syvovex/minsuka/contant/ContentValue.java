/*
 * Endpoint strings for the app's backend, each built by appending a path to one of three bases:
 * the API root, the image host or the detail-page host. API endpoints mostly end in .html. Entries
 * that end in a question mark let a caller append a query string directly, with no separator of
 * its own.
 */
package com.syvovex.minsuka.contant;

public interface ContentValue {
	
	/**
	 * API root that most endpoints below are built on; changing it moves all of them together.
	 */
	public static final String URL="https://api.vacation-homes.example/houseapp/";
	
	/**
	 * Base for image paths; no endpoint below is built on it.
	 */
	public static final String URL_IMAGE="http://static.vacation-homes.example/";
	/**
	 * Base for detail pages; the detail entries below append a page name and usually a trailing
	 * question mark.
	 */
	public static final String URL_DETAIL="http://static.vacation-homes.example/housedetail/";
	
	/**
	 * The only endpoint here ending in .do rather than .html.
	 */
	public static final String WELCOME=URL+"admin/queryWelPic4App_WPicAction.do";
	
	/**
	 * Equal to the API root itself, with no path of its own.
	 */
	public static final String version=URL;
	/**
	 * Unlike the other entries, this points at a host on a private local network rather than at
	 * one of the three bases.
	 */
	public static final String version_test="http://192.168.2.110:8080/version.txt";
	
	
	/**
	 * Also the bare API root, carrying no path of its own.
	 */
	public static final String detail_url=URL;
	/** 获取验证码*/
	public static final String get_verification_code=URL+"sendMsg.html";
	/** 注册*/
	public static final String register=URL+"registerMobile.html";
	/** 找回密码*/
	public static final String reset_password=URL+"user/forgetPwd.html";
	/** 更改密码*/
	public static final String change_password=URL+"user/updatePwd.html";
	/** 登陆*/
	public static final String login=URL+"login.html";
	/** 获取首页banner列表*/
	public static final String home_get_toplist=URL+"home/bannerList.html";
	/** 获取首页达人的列表*/
	public static final String home_get_expertlist=URL+"home/userList.html";
	/** 首页获取案例列表*/
	public static final String home_get_caselist=URL+"home/caseList.html";
	/** 首页获取业界动态列表*/
	public static final String home_get_infolist=URL+"home/infoList.html";
	/** 获取业界动态列表*/
	public static final String info_get_infolist=URL+"information/list.html";
	
	/** 获取达人列表*/
	public static final String service_get_expertlist=URL+"personalInfo/list.html";
	/** 获取案例列表*/
	public static final String case_get_caselist=URL+"case/list.html";
	/** 达人的详情*/
	public static final String service_expert_detail=URL_DETAIL+"designer_detail.html?";
	/** 商家的详情*/
	public static final String service_business_detail=URL_DETAIL+"cooperation_merchant_content.html?";
	/** 我要民宿*/
	public static final String do_minsu=URL+"user/saveInfo.html";
	/** 申请达人*/
	public static final String apply_expert=URL+"personalInfo/addInfo.html";
	/** 申请商家*/
	public static final String apply_business=URL+"team/addTeam.html";
	/** 用户的信息*/
	public static final String get_user_info=URL+"user/getUserById.html";
	/** 修改用户昵称*/
	public static final String send_user_nickname=URL+"user/updateUser.html";
	/** 修改用户头像*/
	public static final String send_user_image=URL+"user/uploadAvatar.html";
	/** 国外的民宿详情*/
	public static final String global_city_detail=URL_DETAIL;
	/** 国内搜索地址*/
	public static final String search_url=URL;
	
	
	/** 资讯详情*/
	public static final String info_detail=URL_DETAIL+"detail_news.html?";
	/** 案例详情*/
	public static final String case_detail=URL_DETAIL+"case_detail.html?";
	
	/** 获取国内所有 的城市的 列表*/
	public static final String global_main_all_city=URL+"home/search.html";
	/** 获取国外城市全部的列表*/
	public static final String global_all_city=URL+"home/foreignSearch.html";
	/**根据名字搜索国外城市*/
	public static final String global_search_city=URL+"home/searchForeignCity.html?";
	/**搜索国内符合城市的民宿列表和我要民宿的 */
	public static final String city_minsu_list=URL+"home/searchList.html";
	
}
