package com.syvovex.minsuka.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void pagedListsSkipNonObjectsAndEmptyGivesNull() throws Exception {
		JSONObject experts = new JSONObject("{\"list\":[{\"id\":\"7\",\"nickname\":\"王\"},3]}");
		// The 3 is not an object and is skipped, leaving one expert.
		assertEquals(1, JsonUtil.getExpertlist(2, experts).size());
		// An empty list gives null, not an empty list.
		assertNull(JsonUtil.getExpertlist(1, new JSONObject("{\"list\":[]}")));
	}

	@Test
	public void cityNamesFollowTheInitialsInOrder() throws Exception {
		JSONObject cities = new JSONObject("{\"s\":[{\"areaCity\":\"上海\"}],\"b\":[{\"areaCity\":\"北京\"},"
				+ "{\"areaCity\":\"保定\"}],\"#\":[{\"areaCity\":\"x\"}]}");
		// Cities follow their letter keys in the order b, s; the "#" key contributes nothing.
		assertArrayEquals(new String[] { "北京", "保定", "上海" }, JsonUtil.getCityNameList(cities));
	}
}
