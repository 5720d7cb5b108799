/*
 * Opens InfoDetailActivity with different msg_type values and checks the URL its WebView loads.
 * Types 0 and 3 both open the designer page, 1 the case page, 2 the news page and 4 the merchant
 * page, each with msg_id as the id parameter. Type 5 loads linkUrl as given. With no msg_type
 * nothing is loaded, and the back button finishes the activity.
 */
package com.syvovex.minsuka.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.syvovex.minsuka.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoDetailActivityTest {

	private static final String DETAIL = "http://static.vacation-homes.example/housedetail/";

	private InfoDetailActivity open(Intent i) {
		return Robolectric.buildActivity(InfoDetailActivity.class, i).setup().get();
	}

	/**
	 * Every intent carries msg_id "9", so each expected URL ends in id=9. The link is null for the
	 * types that build their URL from the id.
	 */
	private String loadedUrl(int type, String link) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class);
		i.putExtra("msg_type", type);
		i.putExtra("msg_id", "9");
		i.putExtra("linkUrl", link);
		WebView webview = (WebView) open(i).findViewById(R.id.webview);
		// Reads the last URL passed to the WebView's load call from its shadow, so no page is
		// actually fetched.
		return shadowOf(webview).getLastLoadedUrl();
	}

	@Test
	public void eachTypeOpensItsDetailPageAndBackCloses() {
		assertEquals(DETAIL + "designer_detail.html?id=9", loadedUrl(0, null));
		assertEquals(DETAIL + "case_detail.html?id=9", loadedUrl(1, null));
		assertEquals(DETAIL + "detail_news.html?id=9", loadedUrl(2, null));
		assertEquals(DETAIL + "designer_detail.html?id=9", loadedUrl(3, null));
		assertEquals(DETAIL + "cooperation_merchant_content.html?id=9", loadedUrl(4, null));
		assertEquals("http://x.example/a.html", loadedUrl(5, "http://x.example/a.html"));

		// an expert of an unknown kind comes without msg_type: nothing is loaded
		Intent none = new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class);
		none.putExtra("msg_id", "9");
		InfoDetailActivity activity = open(none);
		// The intent has no msg_type, and no URL is loaded.
		assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());

		activity.findViewById(R.id.iv_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
