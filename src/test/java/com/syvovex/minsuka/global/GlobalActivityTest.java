/*
 * Drives GlobalActivity under Robolectric against TestServer. setUp starts the server, builds the
 * activity and waits for its city requests. The tests then reach the mainland and overseas pages
 * through reflection on the private pager fields and render list rows straight from the adapter.
 * They cover hot cities, letter-sorted lists, the letter side bar, filtering by name or pinyin
 * prefix, the search button, failed loads with retry, and MainlandPager2.
 */
package com.syvovex.minsuka.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sortlistview.ClearEditText;
import com.example.sortlistview.SideBar;
import com.syvovex.minsuka.R;
import com.syvovex.minsuka.main.BasePager;
import com.syvovex.minsuka.testutil.TestServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GlobalActivityTest {

	private GlobalActivity activity;

	/** Opens the screen as MainActivity's iv_global_minsu does and lets the city list load. */
	@Before
	public void setUp() {
		// The server must be started before the activity is built so that the requests the
		// activity makes on setup reach it; settle then waits for them.
		TestServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GlobalActivity.class);
		activity = Robolectric.buildActivity(GlobalActivity.class, intent).setup().get();
		TestServer.settle();
	}

	/**
	 * Reads a private BasePager field by its name. If GlobalActivity renames the field,
	 * getDeclaredField throws NoSuchFieldException and every test using it fails.
	 */
	private View page(String field) throws Exception {
		Field f = GlobalActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		return ((BasePager) f.get(activity)).getRootView();
	}

	private ListView list(String field) throws Exception {
		return (ListView) page(field).findViewById(R.id.sortListView);
	}

	/** Each row's name, with its letter header before it when the row shows one. */
	private String rows(ListView list) {
		// Gives text such as "B:北京 C:长沙 成都": a letter and colon come only before a row whose
		// catalog header is visible, and the trailing space is trimmed.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// With a null convertView the adapter inflates a fresh row for every position, so rows
			// below the visible area are read as well.
			View row = list.getAdapter().getView(i, null, list);
			TextView catalog = (TextView) row.findViewById(R.id.catalog);
			if (catalog.getVisibility() == View.VISIBLE) {
				s.append(catalog.getText()).append(':');
			}
			s.append(((TextView) row.findViewById(R.id.title)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	/**
	 * The assertions that follow read the list right after setText with no settle, so the filter
	 * must react to the text change synchronously.
	 */
	private void type(String text) {
		((EditText) activity.findViewById(R.id.filter_edit)).setText(text);
	}

	@Test
	public void mainlandTabListsHotAndSortedCitiesJumpsByLetterAndPicksACity() throws Exception {
		// The first and eighth entries of main_hot must fill tv_city1 and tv_city8 in that order.
		String[] hot = activity.getResources().getStringArray(R.array.main_hot);
		assertEquals(hot[0], ((TextView) page("mainlandPager").findViewById(R.id.tv_city1)).getText());
		assertEquals(hot[7], ((TextView) page("mainlandPager").findViewById(R.id.tv_city8)).getText());

		ListView list = list("mainlandPager");
		// Twenty-two cities, grouped under their initials and in the server's order within each
		// letter.
		assertEquals("B:北京 C:长沙 成都 重庆 D:大理 敦煌 G:广州 桂林 H:杭州 黄山 L:拉萨 丽江 N:南京 Q:青岛 "
				+ "S:三亚 上海 苏州 W:婺源 X:厦门 西安 Y:阳朔 Z:张家界", rows(list));

		// touching "Q" on the letter bar brings 青岛 to the top
		SideBar sideBar = (SideBar) page("mainlandPager").findViewById(R.id.sideBar);
		// Assumes the bar splits its height evenly among the entries of SideBar.b; index 16 plus
		// 0.5 aims at the middle of the "Q" slot. For example, a height of 540 with 27 entries
		// gives 540 × 16.5 / 27 = 330.
		float y = sideBar.getHeight() * (16 + 0.5f) / SideBar.b.length;
		long t = SystemClock.uptimeMillis();
		// A DOWN followed by an UP at the same point is a tap on one letter.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
		// Runs the selection change the side bar posts before the first visible position is read.
		shadowOf(Looper.getMainLooper()).idle();
		// 青岛 sits at index 13 in the list above (北京 0 … 南京 12), so jumping to "Q" makes it the
		// first visible row.
		assertEquals(13, list.getFirstVisiblePosition());

		// tapping a city puts it in the box and opens its homestays
		list.performItemClick(list.getChildAt(0), 13, 13);
		assertEquals("青岛", ((EditText) activity.findViewById(R.id.filter_edit)).getText().toString());
		// getNextStartedActivity removes the intent it returns, so each started activity can be
		// checked only once.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GlobalSearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("青岛", started.getStringExtra("city_name"));
	}

	@Test
	public void filterByNameOrPinyin() throws Exception {
		ListView list = list("mainlandPager");
		// "州" matches every name that contains it: 广州, 杭州 and 苏州.
		type("州");
		assertEquals("G:广州 H:杭州 S:苏州", rows(list));
		// "hu" matches only 黄山; 杭州 starts "hang", so a pinyin prefix is required, not just a
		// matching initial.
		type("hu");
		assertEquals("H:黄山", rows(list));
		// the pinyin must start with the text; nothing matching shows the whole list
		type("zhou");
		// 22 is the full mainland count from the first test, showing the list comes back whole.
		assertEquals(22, list.getCount());
		type("");
		assertEquals(22, list.getCount());

	}

	@Test
	public void overseasTabListsForeignCitiesAndFiltersThem() throws Exception {
		// Switches to the overseas tab; settle lets that tab's city request finish before its
		// views are read.
		activity.findViewById(R.id.rb_gangaotai).performClick();
		TestServer.settle();
		String[] hot = activity.getResources().getStringArray(R.array.global_hot);
		assertEquals(hot[0], ((TextView) page("globalPager").findViewById(R.id.tv_city1)).getText());
		ListView list = list("globalPager");
		// Twelve overseas cities, sorted by initial in the same way as the mainland list.
		assertEquals("B:巴黎 巴厘岛 D:大阪 东京 J:京都 L:伦敦 M:曼谷 N:纽约 Q:清迈 S:首尔 X:悉尼 新加坡",
				rows(list));
		// "dong" is a pinyin prefix only of 东京.
		type("dong");
		assertEquals("D:东京", rows(list));
	}

	@Test
	public void searchNeedsACityThenOpensItsHomestays() {
		// With the filter box empty, the search tap only shows the input_search_city toast and
		// starts nothing.
		activity.findViewById(R.id.iv_search).performClick();
		assertEquals(activity.getString(R.string.input_search_city), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		type("大理");
		// Once the box holds a city, the same tap starts GlobalSearchActivity and passes the city
		// in city_name.
		activity.findViewById(R.id.iv_search).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GlobalSearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("大理", started.getStringExtra("city_name"));
	}

	@Test
	public void cityListsThatFailToLoadShowNoDataAndLoadOnRetry() throws Exception {
		// the proxy on a closed port: every request fails to connect
		String port = System.getProperty("http.proxyPort");
		// Binding to port 0 takes a free port from the system; closing it right away leaves a port
		// with no listener, so connections through it are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		// The finally block puts the old proxy port back, so only the two initial tab loads run
		// against the dead port and the retries below reach the server again.
		try {
			// A fresh activity replaces the one from setUp, so both tabs make their first load
			// while the proxy is unreachable.
			activity = Robolectric.buildActivity(GlobalActivity.class).setup().get();
			TestServer.settle();
			activity.findViewById(R.id.rb_gangaotai).performClick();
			TestServer.settle();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Each page must hide the spinner and side bar and show no_data. Tapping ll_nodata then
		// reloads through the restored proxy, giving 22 mainland or 12 overseas rows.
		for (String pager : new String[] { "mainlandPager", "globalPager" }) {
			View page = page(pager);
			assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
			assertEquals(View.GONE, page.findViewById(R.id.sideBar).getVisibility());
			assertEquals(activity.getString(R.string.no_data), ((TextView) page.findViewById(R.id.nodata_text)).getText());

			page.findViewById(R.id.ll_nodata).performClick();
			TestServer.settle();
			assertEquals(View.VISIBLE, page.findViewById(R.id.sideBar).getVisibility());
			assertEquals(pager.equals("mainlandPager") ? 22 : 12, list(pager).getCount());
		}
	}

	@Test
	public void olderMainlandPageFetchesItsCitiesWhenFirstShown() {
		// MainlandPager2 is built by hand with the activity and its filter box. Right after
		// initData, before any response, its loading view is visible; the final settle lets its
		// request finish inside this test.
		MainlandPager2 pager = new MainlandPager2(activity, (ClearEditText) activity.findViewById(R.id.filter_edit));
		pager.initData();
		assertEquals(View.VISIBLE, pager.getRootView().findViewById(R.id.loading).getVisibility());
		TestServer.settle();
	}
}
