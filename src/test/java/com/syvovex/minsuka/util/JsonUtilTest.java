package com.syvovex.minsuka.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvovex.minsuka.global.model.GlobalItem;
import com.syvovex.minsuka.home.model.Banner;
import com.syvovex.minsuka.home.model.Information;
import com.syvovex.minsuka.home.model.MinsuExpert;
import com.syvovex.minsuka.home.model.SuccessCase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void pagedListsReadTheirArrayAndSkipNonObjects() throws Exception {
		JSONObject experts = new JSONObject("{\"list\":[{\"id\":\"7\",\"nickname\":\"王\",\"avatar\":\"a.png\","
				+ "\"workTime\":\"5年\",\"honor\":\"金奖\",\"finishSchool\":\"同济\",\"source\":\"s\"},3]}");
		ArrayList<MinsuExpert> list = JsonUtil.getExpertlist(2, experts);
		assertEquals(1, list.size());
		MinsuExpert e = list.get(0);
		assertEquals("7", e.id);
		assertEquals("王", e.name);
		assertEquals("a.png", e.imageurl);
		assertEquals("同济", e.finishSchool);
		assertEquals(2, e.type);

		JSONObject rows = new JSONObject("{\"rows\":[{\"id\":\"1\",\"title\":\"t\",\"createtime\":\"c\","
				+ "\"imagePath\":\"p\",\"source\":\"s\"}]}");
		SuccessCase c = JsonUtil.getCaselist(rows).get(0);
		assertEquals("t", c.title);
		assertEquals("c", c.time);
		assertEquals("s", c.from);
		Information i = JsonUtil.getInfolist(rows).get(0);
		assertEquals("p", i.imageurl);
		assertEquals("s", i.from);
	}

	@Test
	public void missingOrEmptyListsGiveNull() throws Exception {
		assertNull(JsonUtil.getExpertlist(1, null));
		assertNull(JsonUtil.getExpertlist(1, new JSONObject("{\"list\":[]}")));
		assertNull(JsonUtil.getCaselist(new JSONObject("{\"list\":[{}]}")));
		assertNull(JsonUtil.getInfolist(new JSONObject()));
		assertNull(JsonUtil.getHomeToplist(new JSONArray()));
		assertNull(JsonUtil.getHomeExpertlist(null));
		assertNull(JsonUtil.getCityMinsulist(new JSONArray()));
		assertNull(JsonUtil.getCityNameList(null));
		assertNull(JsonUtil.getCityNameList(new JSONObject("{\"a\":[]}")));
	}

	@Test
	public void homeListsAndCityItemsMapTheirFields() throws Exception {
		JSONArray banners = new JSONArray("[{\"id\":\"b\",\"imagePath\":\"i\",\"linkUrl\":\"l\",\"title\":\"t\"}]");
		Banner b = JsonUtil.getHomeToplist(banners).get(0);
		assertEquals("i", b.imageurl);
		assertEquals("l", b.linkUrl);
		MinsuExpert e = JsonUtil.getHomeExpertlist(new JSONArray("[{\"id\":\"1\",\"type\":3,\"userStatus\":\"1\"}]")).get(0);
		assertEquals(3, e.type);
		assertEquals("1", e.userStatus);
		assertEquals("i", JsonUtil.getHomeCaselist(banners).get(0).imageurl);
		assertEquals("t", JsonUtil.getHomeInfolist(banners).get(0).title);
		GlobalItem g = JsonUtil.getCityMinsulist(new JSONArray("[{\"id\":\"9\",\"title\":\"客栈\",\"image\":\"m\","
				+ "\"address\":\"路\",\"contactPhone\":\"123\"}]")).get(0);
		assertEquals("客栈", g.name);
		assertEquals("m", g.imageurl);
		assertEquals("123", g.phone);
	}

	@Test
	public void cityNamesFollowTheInitialsInOrder() throws Exception {
		JSONObject cities = new JSONObject("{\"s\":[{\"areaCity\":\"上海\"}],\"b\":[{\"areaCity\":\"北京\"},"
				+ "{\"areaCity\":\"保定\"}],\"#\":[{\"areaCity\":\"x\"}]}");
		assertArrayEquals(new String[] { "北京", "保定", "上海" }, JsonUtil.getCityNameList(cities));
		assertEquals(JsonUtil.apk_url, JsonUtil.getVersionInfo().optString("url"));
	}
}
