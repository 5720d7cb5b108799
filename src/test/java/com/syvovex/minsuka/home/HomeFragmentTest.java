/*
 * Tests HomeFragment in a bare FragmentActivity against TestServer. show adds it with a
 * main-looper Handler, lets its delayed first load run and settles the requests.
 * assertShowsServerLists checks the screen against the four JSON lists stored through SPUtil:
 * banners, experts, cases and news. So a test that passes shows both that the lists were stored
 * and that the views were built from them. The other tests cover the banner carousel, taps that
 * open InfoDetailActivity with msg_type and msg_id, and the offline panel with its retry.
 */
package com.syvovex.minsuka.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.information.InfoDetailActivity;
import com.syvovex.minsuka.testutil.TestServer;
import com.syvovex.minsuka.util.SPUtil;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private FragmentActivity activity;
	private HomeFragment fragment;

	@Before
	public void setUp() {
		TestServer.start();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
	}

	/** Adds the fragment as MainActivity's pager does and lets its delayed first load run. */
	private void show() {
		// newInstance takes a Handler; one on the main looper makes its messages run when the test
		// idles that looper.
		fragment = HomeFragment.newInstance(new Handler(Looper.getMainLooper()));
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// The 300 ms idle runs the fragment's delayed first load, and settle then waits for the
		// HTTP requests that load makes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestServer.settle();
	}

	private View view(int id) {
		return fragment.getView().findViewById(id);
	}

	private String text(View row) {
		return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
	}

	private void assertShowsServerLists() throws Exception {
		assertEquals(View.GONE, view(R.id.loading).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.sv_home).getVisibility());
		assertEquals("大理洱海边的白族小院", ((TextView) view(R.id.top_news_title)).getText().toString());
		// One dot per banner, counted against the cached banner JSON rather than a fixed number.
		assertEquals(new JSONArray(SPUtil.getHomeTop(activity)).length(), ((ViewGroup) view(R.id.ll_dots)).getChildCount());
		RecyclerView experts = (RecyclerView) view(R.id.expert_recyclerview);
		// The expert count is read from the adapter, since the RecyclerView may not have a child
		// for every item.
		assertEquals(new JSONArray(SPUtil.getHomeExpert(activity)).length(), experts.getAdapter().getItemCount());
		ViewGroup cases = (ViewGroup) view(R.id.ll_cases_content);
		assertEquals(new JSONArray(SPUtil.getHomeCase(activity)).length(), cases.getChildCount());
		assertEquals("洱海边老宅改造成六间客房", text(cases.getChildAt(0)));
		ViewGroup infos = (ViewGroup) view(R.id.ll_info_content);
		assertEquals(new JSONArray(SPUtil.getHomeInfo(activity)).length(), infos.getChildCount());
		assertEquals("民宿行业发展报告发布", text(infos.getChildAt(0)));
	}

	@Test
	public void loadsFourListsShowsAndCachesThem_laterVisitUsesWhatItHas() throws Exception {
		show();
		assertTrue(SPUtil.getHomeTop(activity).contains("莫干山竹林民宿开放预订"));
		assertTrue(SPUtil.getHomeExpert(activity).contains("林晓岚"));
		assertTrue(new JSONArray(SPUtil.getHomeCase(activity)).length() > 1);
		assertTrue(new JSONArray(SPUtil.getHomeInfo(activity)).length() > 0);
		assertShowsServerLists();

		// the pager detaches the tab when it goes off screen and attaches it again
		activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		// offline by the time the load runs: only what the tab has can fill it
		TestServer.setNetwork(activity, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertShowsServerLists();
	}

	/** The carousel page that shows banner position. */
	private View page(ViewGroup pager, int position) {
		((ViewPager) pager).setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page at " + position);
	}

	private Intent nextDetail(int type, String id) {
		// The -1 default makes a missing msg_type fail the equality check.
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(type, i.getIntExtra("msg_type", -1));
		assertEquals(id, i.getStringExtra("msg_id"));
		return i;
	}

	@Test
	public void tapsOpenTheDetailScreen() {
		show();
		// The carousel ViewPager is the first child of top_news_viewpager.
		ViewGroup carousel = (ViewGroup) ((ViewGroup) view(R.id.top_news_viewpager)).getChildAt(0);
		page(carousel, 1).performClick();
		// Tapping the second banner opens type 5 with id "2" and its own link. It also puts its
		// title in top_news_title, focuses dot 1 and resets dot 0.
		assertEquals("http://static.vacation-homes.example/housedetail/detail_news.html?id=2",
				nextDetail(5, "2").getStringExtra("linkUrl"));
		assertEquals("莫干山竹林民宿开放预订", ((TextView) view(R.id.top_news_title)).getText().toString());
		ViewGroup dots = (ViewGroup) view(R.id.ll_dots);
		assertEquals(R.drawable.msinfo_dot_focus, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.msinfo_dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		// the third banner has no link
		page(carousel, 2).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The third banner has no link, so its tap starts nothing and only shows "没有数据".
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());

		RecyclerView experts = (RecyclerView) view(R.id.expert_recyclerview);
		// The first expert opens type 0, the second case's image type 1 and the first news image
		// type 2, each with that item's id.
		experts.getChildAt(0).performClick();
		nextDetail(0, "101");
		((ViewGroup) view(R.id.ll_cases_content)).getChildAt(1).findViewById(R.id.iv_image).performClick();
		nextDetail(1, "12");
		((ViewGroup) view(R.id.ll_info_content)).getChildAt(0).findViewById(R.id.iv_image).performClick();
		nextDetail(2, "21");
	}

	@Test
	public void noNetworkShowsNetErrorPanelAndTapLoadsAgain() throws Exception {
		// Network is off before show, so the first load finds none. It shows the toast and the
		// ll_nodata panel, and hides both the content and the spinner.
		TestServer.setNetwork(activity, false);
		show();
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, view(R.id.sv_home).getVisibility());
		assertEquals(View.GONE, view(R.id.loading).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.ll_nodata).getVisibility());
		assertEquals("网络出错，点击重试", ((TextView) view(R.id.nodata_text)).getText().toString());

		// Network is restored before the panel tap, so the retry fills every list just as a normal
		// first load would.
		TestServer.setNetwork(activity, true);
		view(R.id.ll_nodata).performClick();
		TestServer.settle();
		assertShowsServerLists();
	}
}
