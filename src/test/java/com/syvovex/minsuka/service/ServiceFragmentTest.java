/*
 * Tests the service fragment's three tabs under Robolectric, against the local server that
 * TestServer points the app's requests at: the lists, paging, search, clearing the key, opening a
 * detail and the apply button. setUp empties MyApplication.USERID so the user starts logged out,
 * attaches a fresh ServiceFragment to a BaseActivity, and waits for the star tab's first load.
 * Every step that makes a request is followed by TestServer.settle(), which idles the main looper
 * until the server has gone quiet, so the assertions see the rows that were loaded. The helpers
 * reach a tab's page through the fragment's private Pagers list by reflection, then reach the
 * inner ListView of its PullToRefreshListView, and build header and row views from that list's
 * adapter.
 */
package com.syvovex.minsuka.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.information.InfoDetailActivity;
import com.syvovex.minsuka.main.BaseActivity;
import com.syvovex.minsuka.main.BasePager;
import com.syvovex.minsuka.main.MyApplication;
import com.syvovex.minsuka.personcenter.LoginActivity;
import com.syvovex.minsuka.pullrefreshview.PullToRefreshListView;
import com.syvovex.minsuka.testutil.TestServer;
import com.syvovex.minsuka.view.CustomViewPager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {

	private BaseActivity activity;
	private ServiceFragment fragment;
	private CustomViewPager viewpager;

	@Before
	public void setUp() {
		TestServer.start();
		// USERID is static and outlives a test, so resetting it here keeps the login in
		// applyOpensLoginWhenLoggedOutElseTheTabsForm from leaking into the other tests.
		MyApplication.USERID = "";
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		fragment = ServiceFragment.newInstance();
		// commitNow attaches the fragment synchronously, so getView() on the next line already
		// returns its view.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		viewpager = (CustomViewPager) fragment.getView().findViewById(R.id.viewpager);
		// The star tab loads one second after the fragment shows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The delayed load only sends its request; settle waits until the answer has been bound to
		// the adapter.
		TestServer.settle();
	}

	@Test
	public void starTabListsType1() throws Exception {
		// Four names, because the server's pages hold four rows each.
		assertEquals(Arrays.asList("林晓岚", "王一舟", "张山", "陈雨"), titles(0));
		assertEquals("从业8年，浙江大学", text(row(0, 0), R.id.tv_summary));
	}

	@Test
	public void swipeAndButtonSwitchTabsToTypes2And3() throws Exception {
		viewpager.beginFakeDrag();
		// A drag of 70% of the width moves the pager most of a page, so endFakeDrag settles on
		// item 1.
		viewpager.fakeDragBy(-viewpager.getWidth() * 0.7f);
		viewpager.endFakeDrag();
		TestServer.settle();
		assertEquals(1, viewpager.getCurrentItem());
		assertTrue(((RadioButton) fragment.getView().findViewById(R.id.rb_minsu_designer)).isChecked());
		assertEquals(Arrays.asList("周设计", "吴青山", "郑木子", "孙白"), titles(1));

		fragment.getView().findViewById(R.id.rb_minsu_business).performClick();
		TestServer.settle();
		assertEquals(2, viewpager.getCurrentItem());
		assertEquals(Arrays.asList("木语家具", "云朵布草", "山居营造", "慢时光摄影"), titles(2));
		assertTrue(text(row(2, 0), R.id.tv_summary).startsWith("【"));
	}

	@Test
	public void pullUpAtTheEndLoadsTheNextPage() throws Exception {
		// The first pull-up adds page 2, which holds one row, so 4 + 1 = 5 names; the second
		// pull-up gets an empty page, which gives the toast and leaves the count at 5.
		pullUp(0);
		assertEquals(Arrays.asList("林晓岚", "王一舟", "张山", "陈雨", "赵小北"), titles(0));
		pullUp(0);
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
		assertEquals(5, titles(0).size());
	}

	@Test
	public void searchListsTheMatchesOrTheNoDataPanelAndAnEmptyKeyAsksForOne() throws Exception {
		// With the box empty, the toast comes before any request is made, so no settle is needed.
		header(0).findViewById(R.id.iv_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		((EditText) header(0).findViewById(R.id.et_search_text)).setText("王");
		header(0).findViewById(R.id.iv_search).performClick();
		TestServer.settle();
		assertEquals("搜索到1条数据", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("王一舟"), titles(0));

		((EditText) header(0).findViewById(R.id.et_search_text)).setText("无此人");
		header(0).findViewById(R.id.iv_search).performClick();
		TestServer.settle();
		// Counts only the data rows: the adapter's count minus its header and footer views.
		assertEquals(0, list(0).getCount() - list(0).getHeaderViewsCount() - list(0).getFooterViewsCount());
		assertEquals(View.VISIBLE, page(0).findViewById(R.id.ll_nodata).getVisibility());
	}

	@Test
	public void pullDownDropsTheSearchAndReloadsPage1() throws Exception {
		((EditText) header(0).findViewById(R.id.et_search_text)).setText("王");
		header(0).findViewById(R.id.iv_search).performClick();
		TestServer.settle();
		// A drag from 20% down to 90% of the height is a pull-down at the top, which reloads page
		// 1 without the keyword.
		drag(0, 0.2f, 0.9f);
		assertEquals(Arrays.asList("林晓岚", "王一舟", "张山", "陈雨"), titles(0));
	}

	@Test
	public void clearKeyEmptiesTheBox() throws Exception {
		EditText box = (EditText) header(0).findViewById(R.id.et_search_text);
		View clear = header(0).findViewById(R.id.iv_clear_key);
		box.setText("林");
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", box.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
	}

	@Test
	public void tapOpensTheDetailWithTheTabsType() throws Exception {
		// The expected msg_type and msg_id of each tab's first row, indexed by tab.
		int[] types = { 0, 3, 4 };
		String[] ids = { "101", "201", "301" };
		for (int tab = 0; tab < 3; tab++) {
			// The tab's rows must be loaded before row(tab, 0) can be built, hence the settle
			// after switching.
			viewpager.setCurrentItem(tab);
			TestServer.settle();
			ListView list = list(tab);
			// Position getHeaderViewsCount() is the first data row.
			list.performItemClick(row(tab, 0), list.getHeaderViewsCount(), 0);
			// getNextStartedActivity removes the intent it returns, so each pass of the loop reads
			// only its own.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(InfoDetailActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(types[tab], started.getIntExtra("msg_type", -1));
			assertEquals(ids[tab], started.getStringExtra("msg_id"));
		}
	}

	@Test
	public void applyOpensLoginWhenLoggedOutElseTheTabsForm() throws Exception {
		// The user is still logged out from setUp, so this click leads to the login screen.
		header(0).findViewById(R.id.iv_apply).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		MyApplication.USERID = "1001";
		// Tabs 0 and 1 share a form; deptid carries the tab index, 0 to 2.
		Class<?>[] forms = { ApplyExpertActivity.class, ApplyExpertActivity.class, ApplyBusinessActivity.class };
		for (int tab = 0; tab < 3; tab++) {
			header(tab).findViewById(R.id.iv_apply).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(forms[tab].getName(), started.getComponent().getClassName());
			assertEquals(tab, started.getIntExtra("deptid", -1));
		}
	}

	/** Scrolls the tab's list to its end and drags it up, as a finger does there. */
	private void pullUp(int tab) throws Exception {
		// Selecting the last position scrolls the list to its end, and idling lets the layout
		// apply it before the drag starts.
		list(tab).setSelection(list(tab).getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(tab, 0.8f, 0.3f);
	}

	/** Drags a finger over the tab's list between two fractions of its height. */
	private void drag(int tab, float from, float to) throws Exception {
		View v = page(tab).findViewById(R.id.refreshListView);
		float x = v.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// Every event shares downTime t, and the event times step by 100 ms, so the gesture reads
		// as one slow drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() * from, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten evenly spaced moves; for pullUp (0.8 to 0.3), i = 5 gives y = height × (0.8 −
			// 0.5 × 0.5) = 0.55 × height.
			float y = v.getHeight() * (from + (to - from) * i / 10);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The UP comes at t + 1100, 100 ms after the last move, and lands at the target fraction.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, v.getHeight() * to, 0));
		TestServer.settle();
	}

	@SuppressWarnings("unchecked")
	private View page(int tab) throws Exception {
		// This reflection breaks with a NoSuchFieldException if the field is renamed.
		Field pagers = ServiceFragment.class.getDeclaredField("Pagers");
		pagers.setAccessible(true);
		return ((List<BasePager>) pagers.get(fragment)).get(tab).getRootView();
	}

	private ListView list(int tab) throws Exception {
		return ((PullToRefreshListView) page(tab).findViewById(R.id.refreshListView)).getRefreshableView();
	}

	private View header(int tab) throws Exception {
		// When a list has header views, ListView wraps its adapter in a HeaderViewListAdapter,
		// whose getView at a header position returns the header view itself. Repeated calls
		// therefore give the same EditText, and text set through one call is seen by a click made
		// through another.
		return list(tab).getAdapter().getView(0, null, list(tab));
	}

	private View row(int tab, int index) throws Exception {
		ListView list = list(tab);
		// Rows are inflated fresh with a null convertView, so they are detached copies for reading
		// text, not the children on screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	/** The names the tab's list shows, in order. */
	private List<String> titles(int tab) throws Exception {
		ListView list = list(tab);
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			titles.add(text(row(tab, i), R.id.tv_title));
		}
		return titles;
	}

	/**
	 * Expects id to name a TextView; any other view type throws ClassCastException.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
