/*
 * Tests GlobalSearchActivity, opened with a city_name extra against TestServer. open starts the
 * server, builds the activity and settles its requests, and names reads homestay names from the
 * adapter rows. The cases are the first page of a city's homestays, a second page added by pulling
 * up, a start with no network followed by retry, and a city the server has no homestays for.
 */
package com.syvovex.minsuka.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.pullrefreshview.PullToRefreshListView;
import com.syvovex.minsuka.testutil.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchActivityTest {

	private String names(ListView list) {
		StringBuilder s = new StringBuilder();
		// Stops before the footer views, so only homestay rows are read for tv_name.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(((TextView) row.findViewById(R.id.tv_name)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	private GlobalSearchActivity open(String city) {
		// The server is started before the activity is built, because the list request is made
		// during setup.
		TestServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GlobalSearchActivity.class);
		intent.putExtra("city_name", city);
		GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class, intent).setup().get();
		TestServer.settle();
		return activity;
	}

	@Test
	public void listsTheCitysHomestaysAndPagesOnPullUp() {
		GlobalSearchActivity activity = open("大理");

		assertEquals("大理", ((TextView) activity.findViewById(R.id.tv_title)).getText());
		PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.refreshListView);
		ListView list = refresh.getRefreshableView();
		// The first page holds four homestays, and the first row's address and phone are checked
		// below.
		assertEquals("洱海月半弯客栈 苍山下的院子 喜洲白族民居 才村海景小筑", names(list));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("大理市双廊镇玉几岛", ((TextView) first.findViewById(R.id.tv_address)).getText());
		assertEquals("0872-2461001", ((TextView) first.findViewById(R.id.tv_phone)).getText());

		// scrolled to the end and pulled up: the second page joins the list
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		float x = refresh.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// DOWN at 80% of the height, ten MOVEs each 5% higher at 100 ms steps, then UP at 30%, so
		// the drag covers half the view. With a height of 800 that is from y 640 up to y 240.
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, refresh.getHeight() * 0.8f, 0));
		for (int i = 1; i <= 10; i++) {
			float y = refresh.getHeight() * (0.8f - 0.05f * i);
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, refresh.getHeight() * 0.3f, 0));
		// Waits for the second-page request. The get_more_data toast must appear, and the new
		// homestay is appended after the first four.
		TestServer.settle();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.get_more_data)));
		assertEquals("洱海月半弯客栈 苍山下的院子 喜洲白族民居 才村海景小筑 沙溪古镇慢居", names(list));
	}

	@Test
	public void openedOfflineLoadsAndShowsTheListOnRetry() {
		// Network is marked unavailable before open, so the activity starts offline: the list is
		// hidden and net_error is shown.
		TestServer.setNetwork(RuntimeEnvironment.getApplication(), false);
		GlobalSearchActivity activity = open("大理");
		View refresh = activity.findViewById(R.id.refreshListView);
		assertEquals(View.GONE, refresh.getVisibility());
		assertEquals(activity.getString(R.string.net_error), ((TextView) activity.findViewById(R.id.nodata_text)).getText());

		// Network is turned back on before the ll_nodata tap, so the retry loads and shows the
		// same four homestays.
		TestServer.setNetwork(activity, true);
		activity.findViewById(R.id.ll_nodata).performClick();
		TestServer.settle();
		assertEquals(View.VISIBLE, refresh.getVisibility());
		assertEquals("洱海月半弯客栈 苍山下的院子 喜洲白族民居 才村海景小筑",
				names(((PullToRefreshListView) refresh).getRefreshableView()));
	}

	@Test
	public void aCityWithoutHomestaysShowsNoData() {
		// For 拉萨 the server returns no homestays. The result is the get_no_data toast, a hidden
		// list and the no_data text, unlike the offline case, which shows net_error.
		GlobalSearchActivity activity = open("拉萨");
		assertEquals(activity.getString(R.string.get_no_data), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.refreshListView).getVisibility());
		assertEquals(activity.getString(R.string.no_data), ((TextView) activity.findViewById(R.id.nodata_text)).getText());
	}
}
