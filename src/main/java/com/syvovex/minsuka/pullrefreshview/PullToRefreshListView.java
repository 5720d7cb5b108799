/*
 * Adds scroll-to-load paging to the pull-down list, using the ListView built in
 * createRefreshableView with this class as its scroll listener. When scroll loading is on and more
 * data is expected, a scroll that goes idle or flings with the last data row in view puts the
 * footer into REFRESHING and calls onPullUpToRefresh. The caller ends the load with
 * onPullUpRefreshComplete. The caller reports the end of the data with setHasMoreData, which
 * switches the footer to its no-more-data text.
 */
package com.syvovex.minsuka.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvovex.minsuka.R;

/**
 * A ListView that refreshes on a pull down and, with scroll loading on and more data, loads the
 * next page when a scroll stops at the end of the list (pull_to_load_footer shows it).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	/**
	 * Set in createRefreshableView during the base constructor; it has no initializer, so the
	 * value survives the subclass's field setup.
	 */
	private ListView mListView;
	private FooterLayout mFooterLayout;
	private boolean mScrollLoadEnabled = false;
	private boolean mHasMoreData = true;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		mListView = new ListView(context);
		mListView.setOnScrollListener(this);
		return mListView;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		// A repeat call with the same value returns here, so the footer is not added twice.
		if (mScrollLoadEnabled == scrollLoadEnabled) {
			return;
		}
		mScrollLoadEnabled = scrollLoadEnabled;
		if (scrollLoadEnabled) {
			if (mFooterLayout == null) {
				// The footer is built once and reused if scroll loading is turned off and on
				// again.
				mFooterLayout = new FooterLayout(getContext());
			}
			// Added with no data object and as not selectable, so taps on the footer are not
			// treated as row clicks.
			mListView.addFooterView(mFooterLayout, null, false);
		} else if (mFooterLayout != null) {
			mListView.removeFooterView(mFooterLayout);
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		if (mFooterLayout != null) {
			// setState replaces any state, so this call also clears a footer that is still
			// REFRESHING.
			mFooterLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
		}
	}

	public void onPullUpRefreshComplete() {
		// Ends only a running load, falling back to RESET or NO_MORE_DATA according to the last
		// setHasMoreData value.
		if (mFooterLayout != null && mFooterLayout.getState() == ILoadingLayout.State.REFRESHING) {
			mFooterLayout.setState(mHasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
		}
	}

	private boolean isLoading() {
		return mFooterLayout != null && mFooterLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	private void startLoading() {
		// Stops a second scroll-state change from starting another load while one is still
		// pending.
		if (isLoading()) {
			return;
		}
		if (mFooterLayout != null) {
			mFooterLayout.setState(ILoadingLayout.State.REFRESHING);
		}
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mListView.getAdapter();
		// An empty list, or one not yet laid out, counts as being at its top, so a pull can
		// refresh it.
		if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
			return true;
		}
		// At the top means row 0 is the first visible row and its top edge has not scrolled above
		// the list.
		return mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= 0;
	}

	private boolean isReadyForPullUp() {
		Adapter adapter = mListView.getAdapter();
		// No adapter or no rows counts as being at the end.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// 最后一行数据已露出（其后只有脚部）
		return mListView.getLastVisiblePosition() >= adapter.getCount() - 1 - mListView.getFooterViewsCount();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both IDLE and FLING trigger a load, so a fling that reaches the end can start it before
		// the scroll stops. Nothing loads during a pull refresh or after setHasMoreData(false).
		if (mScrollLoadEnabled && mHasMoreData && !isPullRefreshing()
				&& (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& isReadyForPullUp()) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** pull_to_load_footer: 加载时显示进度条，没有更多数据时显示提示 */
	private static class FooterLayout extends FrameLayout implements ILoadingLayout {

		private View mContent;
		private View mProgressBar;
		private TextView mHint;
		private State mState = State.NONE;

		FooterLayout(Context context) {
			super(context);
			inflate(context, R.layout.pull_to_load_footer, this);
			mContent = findViewById(R.id.pull_to_load_footer_content);
			mProgressBar = findViewById(R.id.pull_to_load_footer_progressbar);
			mHint = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
			setState(State.RESET);
		}

		@Override
		public void setState(State state) {
			mState = state;
			// The footer hides its spinner with GONE, and in RESET its hint goes INVISIBLE,
			// keeping the hint's space.
			mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
			if (state == State.REFRESHING) {
				mHint.setText(R.string.load_ing);
				mHint.setVisibility(View.VISIBLE);
			} else if (state == State.NO_MORE_DATA) {
				mHint.setText(R.string.get_no_more_data);
				mHint.setVisibility(View.VISIBLE);
			} else {
				mHint.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public void onPull(float scale) {
		}

		@Override
		public int getContentSize() {
			return mContent.getHeight();
		}
	}
}
