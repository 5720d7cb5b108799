/*
 * Tests the news tab InfoFragment in a bare FragmentActivity against TestServer. show adds the
 * fragment and settle runs its 300 ms delayed load and then its requests. The list is read through
 * PullToRefreshListView, with adapter position 0 being the headline row. The tests cover the first
 * page, loading more at the end, pull-down refresh, taps that open news details, a later visit
 * with no network that falls back to the list stored in SPUtil, and the offline error panel.
 */
package com.syvovex.minsuka.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.pullrefreshview.PullToRefreshListView;
import com.syvovex.minsuka.testutil.TestServer;
import com.syvovex.minsuka.util.SPUtil;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

	private FragmentActivity activity;
	private InfoFragment fragment;

	@Before
	public void setUp() {
		TestServer.start();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// A new fragment is made for each test and added to the activity only in show.
		fragment = InfoFragment.newInstance();
	}

	/** Adds the tab as MainActivity's pager does and lets its delayed first load run. */
	private void show() {
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		settle();
	}

	/**
	 * Runs main-looper tasks due within 300 ms, such as the delayed first load, and then waits for
	 * the server requests they start.
	 */
	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestServer.settle();
	}

	private PullToRefreshListView refreshList() {
		return (PullToRefreshListView) fragment.getView().findViewById(R.id.refreshListView);
	}

	private ListView list() {
		return refreshList().getRefreshableView();
	}

	/** The title in a row of the list, position 0 being the headline row. */
	private String title(int position) {
		View row = list().getAdapter().getView(position, null, list());
		// The headline row at position 0 shows its title in tv_head_title; every other row uses
		// tv_title.
		int id = position == 0 ? R.id.tv_head_title : R.id.tv_title;
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Rows under the headline, without the load-more footer. */
	private int rows() {
		// For example, 3 after the first page and 5 after one load-more.
		return list().getAdapter().getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount();
	}

	/**
	 * Sends DOWN, MOVE and UP all with the same timestamp at x 100, dragging from y 10 to y 600
	 * for a 590-pixel pull downwards.
	 */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	private void assertOpens(int position, String id) {
		// Passes a null view and id 0; the fragment must take the news id from the position alone.
		// Every expected intent is type 2.
		list().performItemClick(null, position, 0);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(2, i.getIntExtra("msg_type", -1));
		assertEquals(id, i.getStringExtra("msg_id"));
	}

	@Test
	public void loadsWithHeadlinePagesRefreshesAndOpensDetail() {
		show();
		assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
		assertEquals("民宿行业发展报告发布", title(0));
		assertEquals("五一假期民宿预订量大涨", title(1));
		assertEquals(3, rows());

		// scrolled to the end: the next page is added
		list().setSelection(list().getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		refreshList().onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals("已加载更多", ShadowToast.getTextOfLatestToast());
		assertEquals(5, rows());

		// pulled down at the top: page 1 again replaces the list and gives the headline
		list().setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Clears the earlier "刷新成功" toast so that the check below can only pass if the pull-down
		// refresh shows it again.
		ShadowToast.reset();
		pullDown(refreshList());
		// Page 1 replaces the list, so there are 3 rows again, not 5 plus the new ones.
		settle();
		assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
		assertEquals("民宿行业发展报告发布", title(0));
		assertEquals("五一假期民宿预订量大涨", title(1));
		assertEquals(3, rows());

		// The headline opens news 21 and the first row under it opens news 22.
		assertOpens(0, "21");
		assertOpens(1, "22");
	}

	@Test
	public void laterVisitShowsTheListWithoutNetwork() {
		show();
		// The first load also stored the news list through SPUtil.getCacheInfo.
		assertTrue(SPUtil.getCacheInfo(activity).contains("民宿行业发展报告发布"));
		activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		// Network goes off while the fragment is detached, so the rebuilt view must fill from the
		// stored list: headline and 3 rows, all visible.
		TestServer.setNetwork(activity, false);
		activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		settle();
		assertEquals(View.VISIBLE, refreshList().getVisibility());
		assertEquals("民宿行业发展报告发布", title(0));
		assertEquals(3, rows());
	}

	@Test
	public void noNetworkShowsNetError() {
		// Offline from the start with nothing stored: a toast appears, the list is hidden and the
		// retry text is shown.
		TestServer.setNetwork(activity, false);
		show();
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, refreshList().getVisibility());
		assertEquals("网络出错，点击重试",
				((TextView) fragment.getView().findViewById(R.id.nodata_text)).getText().toString());
	}
}
