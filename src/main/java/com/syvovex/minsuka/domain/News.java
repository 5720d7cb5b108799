/*
 * Plain data holder for a news list: a list of items plus result and more-link strings. Every
 * string field starts empty rather than null, while pdata stays null until something assigns it.
 */
package com.syvovex.minsuka.domain;

import java.util.List;

public class News {

	public List<NewsItem> pdata;
	public String result = "";
	public String moreUrl = "";
	/**
	 * Declared as an inner, non-static class, so each instance needs an enclosing News.
	 */
	public class NewsItem {
		public String id = "";
		public String title = "";
		public String catid = "";
		public String type = "";
		public String commentCount = "";
		public String clickNum = "";
		public String upOrDown = "";
		public String zhongshentime = "";
		public String description = "";
		public String isComment = "";
		public String focus = "";
		public String content = "";
		public String origin = "";
	}


}
