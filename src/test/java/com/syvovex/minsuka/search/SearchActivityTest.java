/*
 * Walks the search screen through one session. An empty search is refused, and typing a key shows
 * the clear button. A search lists five items, and scrolling to the end adds five more. The image
 * every row shares is written to the download folder only once. Clearing empties the key, and
 * tapping a row opens the information detail with a type and an id. External storage is marked
 * mounted before the screen starts.
 */
package com.syvovex.minsuka.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.information.InfoDetailActivity;
import com.syvovex.minsuka.pullrefreshview.PullToRefreshListView;
import com.syvovex.minsuka.testutil.TestServer;
import com.syvovex.minsuka.util.DownloadImageTask;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void searchesListsMoreClearsAndOpensDetail() throws Exception {
		TestServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("deptid", 1);
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		assertEquals("搜索", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		EditText key = (EditText) activity.findViewById(R.id.et_search_text);
		View clear = activity.findViewById(R.id.iv_clear_key);
		PullToRefreshListView refreshList = (PullToRefreshListView) activity.findViewById(R.id.refreshListView);
		ListView list = refreshList.getRefreshableView();

		activity.findViewById(R.id.iv_search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		// the search page answers nothing the code reads: its failure branch lists the sample items
		key.setText("专家");
		assertEquals(View.VISIBLE, clear.getVisibility());
		activity.findViewById(R.id.iv_search).performClick();
		TestServer.settle();
		assertEquals(View.VISIBLE, refreshList.getVisibility());
		// The adapter counts the footer view too, so footers are subtracted to count items only.
		assertEquals(5, list.getAdapter().getCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("专家名字0", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

		// scrolled to the end: the next five are added
		list.setSelection(4);
		shadowOf(Looper.getMainLooper()).idle();
		refreshList.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestServer.settle();
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		// every row has the same image: the new rows show it from the file that the first saved,
		// and no second file is written (the image loader's threads get a second to finish)
		File[] saved = new File(DownloadImageTask.tmppath).listFiles();
		// Waits up to 50 rounds of 20 ms, about one second, stopping early if a second file
		// appears.
		for (int i = 0; i < 50 && saved.length == 1; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			saved = new File(DownloadImageTask.tmppath).listFiles();
		}
		assertEquals(1, saved.length);

		clear.performClick();
		assertEquals("", key.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());

		list.performItemClick(null, 6, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries an int msg_type and the item id as text in msg_id.
		assertEquals(3, detail.getIntExtra("msg_type", -1));
		assertEquals("6", detail.getStringExtra("msg_id"));
	}
}
