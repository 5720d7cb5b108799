/*
 * Drives CasesFragment inside a bare FragmentActivity against TestServer: each test adds the
 * fragment, lets the looper and server settle, then checks the list, the toasts and the views. One
 * test walks through the first load, a page load at the end of the list, a pull-down refresh and a
 * row tap. The others check that a reattached tab shows the cached JSON with no network, and that
 * without network the error view appears and a tap on it reloads.
 */
package com.syvovex.minsuka.cases;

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
import com.syvovex.minsuka.information.InfoDetailActivity;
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
public class CasesFragmentTest {

	private FragmentActivity activity;
	private CasesFragment fragment;

	@Before
	public void setUp() {
		TestServer.start();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Created here but only added in show(), so a test can switch the network off first.
		fragment = CasesFragment.newInstance();
	}

	/** Adds the tab as MainActivity's pager does and lets its delayed first load run. */
	private void show() {
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		settle();
	}

	private void settle() {
		// Advances the main looper by 300 ms so delayed posts run, then settles TestServer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestServer.settle();
	}

	private PullToRefreshListView refreshList() {
		return (PullToRefreshListView) fragment.getView().findViewById(R.id.refreshListView);
	}

	private String text(int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	/** Rows without the load-more footer. */
	private int rows() {
		ListView list = refreshList().getRefreshableView();
		// For example, 4 data rows plus the footer give an adapter count of 5, so this returns 4.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private String rowTitle(int position) {
		ListView list = refreshList().getRefreshableView();
		// Builds the row through the adapter instead of finding it on screen, so any position can
		// be read.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
	}

	private static void pullDown(View view) {
		// One gesture with y at 10, 300 and 600: the first move is 290 px down, past the slop, so
		// PullToRefreshBase intercepts it; the second, measured from 10, sets a (600 - 10) / 2 =
		// 295 px header before the up.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
	}

	@Test
	public void loadsPagesRefreshesAndOpensDetail() {
		show();
		assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, refreshList().getVisibility());
		assertEquals(4, rows());
		assertEquals("洱海边老宅改造成六间客房", rowTitle(0));

		// scrolled to the end: the next page is added
		ListView list = refreshList().getRefreshableView();
		// Selecting the last row and idling for layout makes isReadyForPullUp true; the
		// scroll-state callback is called directly because no real fling happens.
		list.setSelection(rows() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		refreshList().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		// The second page adds two rows to the first four.
		assertEquals("已加载更多", ShadowToast.getTextOfLatestToast());
		assertEquals(6, rows());

		// pulled down at the top: page 1 again replaces the list
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Cleared so the next toast checked must come from this refresh and not from the page load
		// before it.
		ShadowToast.reset();
		pullDown(refreshList());
		settle();
		assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
		// The refresh reloads page 1, so the count drops from 6 back to 4.
		assertEquals(4, rows());

		// Clicks position 1 with a null row view; the intent must carry that row's type and id.
		list.performItemClick(null, 1, 0);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1, i.getIntExtra("msg_type", -1));
		assertEquals("12", i.getStringExtra("msg_id"));
	}

	@Test
	public void laterVisitShowsTheListWithoutNetwork() {
		show();
		assertTrue(SPUtil.getCacheCase(activity).contains("洱海边老宅改造成六间客房"));
		// the pager detaches the tab off screen and attaches it again
		activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		// The network goes off only while the tab is detached, so the reattach has to build the
		// list from what show() cached in SPUtil.
		TestServer.setNetwork(activity, false);
		activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
		settle();
		assertEquals(View.VISIBLE, refreshList().getVisibility());
		assertEquals(4, rows());
		// An empty no-data text shows that no error message replaced the cached list.
		assertEquals("", text(R.id.nodata_text));
	}

	@Test
	public void noNetworkShowsNetErrorAndTapRetries() {
		// Offline before the first add, so there is neither a response nor a cache to show.
		TestServer.setNetwork(activity, false);
		show();
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, refreshList().getVisibility());
		assertEquals("网络出错，点击重试", text(R.id.nodata_text));

		TestServer.setNetwork(activity, true);
		// The whole no-data area is the retry target, not just its text.
		fragment.getView().findViewById(R.id.ll_nodata).performClick();
		settle();
		assertEquals(View.VISIBLE, refreshList().getVisibility());
		assertEquals(4, rows());
	}
}
