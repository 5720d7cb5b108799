/*
 * Puts a header above a scrollable child and turns a downward drag, started while the child is at
 * its top, into a pull-to-refresh gesture. onInterceptTouchEvent takes the gesture once the finger
 * has moved down past the touch slop. onTouchEvent then sizes the header to half the drag and
 * switches its state between PULL_TO_REFRESH and RELEASE_TO_REFRESH. A release past the header's
 * full height sets REFRESHING, holds the header open and calls the listener. The refresh lasts
 * until someone calls onPullDownRefreshComplete, which collapses the header; new pulls are ignored
 * until then.
 */
package com.syvovex.minsuka.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvovex.minsuka.R;

/**
 * A vertical LinearLayout holding the pull_to_refresh_header and the refreshable view. Pulling
 * down past the header's height and letting go refreshes; subclasses add the loading at the end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 拉动的阻尼，手指移动两像素头部露出一像素 */
	private static final float FRICTION = 2.0f;

	/**
	 * Protected so subclasses can call onPullUpToRefresh; while it is null, gestures still move
	 * the header but nobody is notified.
	 */
	protected OnRefreshListener<T> mRefreshListener;
	private HeaderLayout mHeaderLayout;
	private T mRefreshableView;
	/**
	 * Y of the last ACTION_DOWN; every move measures its drag distance from here.
	 */
	private float mDownY;
	private boolean mBeingDragged;
	/**
	 * Minimum downward move in pixels before the drag is taken from the child, so taps and small
	 * jitters still reach the child.
	 */
	private int mTouchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = new HeaderLayout(context);
		// Called from this constructor, before any subclass field initializers run; a subclass
		// field that has an initializer is reset after this returns.
		mRefreshableView = createRefreshableView(context, attrs);
		// The header starts at height 0, so it stays hidden until a drag gives it a height.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 列表在顶部，可以下拉 */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** Every caller turns dragging up to load off; the next page loads on scroll instead. */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.mTime.setText(label);
	}

	public boolean isPullRefreshing() {
		return mHeaderLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	/**
	 * Has no effect unless a pull refresh is running, so calling it after a scroll load or a
	 * failed load changes nothing.
	 */
	public void onPullDownRefreshComplete() {
		if (isPullRefreshing()) {
			mHeaderLayout.setState(ILoadingLayout.State.RESET);
			setHeaderHeight(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				// Intercepts only when no refresh is running, the finger has moved down past the
				// slop and the child reports it is at its top. The flag then stays true until the
				// next ACTION_DOWN or a release.
				if (!isPullRefreshing() && dy > mTouchSlop && isReadyForPullDown()) {
					mBeingDragged = true;
				}
				break;
			default:
				break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				// Returning true keeps the rest of the gesture coming here when no child took the
				// down event.
				return true;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				// Moves at or above the down point leave the header at whatever height it had
				// last.
				if (dy > 0 && !isPullRefreshing()) {
					// For example, a 300 px drag with FRICTION 2 gives a 150 px header; with 120
					// px of header content the scale is 1.25, so the arrow is fully turned and the
					// state becomes RELEASE_TO_REFRESH.
					int height = (int) (dy / FRICTION);
					setHeaderHeight(height);
					float scale = height / (float) mHeaderLayout.getContentSize();
					mHeaderLayout.onPull(scale);
					mHeaderLayout.setState(scale >= 1 ? ILoadingLayout.State.RELEASE_TO_REFRESH
							: ILoadingLayout.State.PULL_TO_REFRESH);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				// The release decides the outcome: past full height it starts the refresh with the
				// header held at its content height; otherwise, unless a refresh is already
				// running, the header snaps shut.
				if (mHeaderLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
					mHeaderLayout.setState(ILoadingLayout.State.REFRESHING);
					setHeaderHeight(mHeaderLayout.getContentSize());
					if (mRefreshListener != null) {
						mRefreshListener.onPullDownToRefresh(this);
					}
				} else if (!isPullRefreshing()) {
					mHeaderLayout.setState(ILoadingLayout.State.RESET);
					setHeaderHeight(0);
				}
				return true;
			default:
				return false;
		}
	}

	/**
	 * Replacing the LayoutParams triggers a new layout; a height of 0 hides the header.
	 */
	private void setHeaderHeight(int height) {
		LayoutParams params = (LayoutParams) mHeaderLayout.getLayoutParams();
		params.height = height;
		mHeaderLayout.setLayoutParams(params);
	}

	/** pull_to_refresh_header: 箭头、提示、上次更新时间，刷新时换成进度条 */
	private static class HeaderLayout extends FrameLayout implements ILoadingLayout {

		private View mContent;
		private View mArrow;
		private View mProgressBar;
		private TextView mHint;
		private TextView mTime;
		private State mState = State.NONE;

		HeaderLayout(Context context) {
			super(context);
			inflate(context, R.layout.pull_to_refresh_header, this);
			mContent = findViewById(R.id.pull_to_refresh_header_content);
			mArrow = findViewById(R.id.pull_to_refresh_header_arrow);
			mProgressBar = findViewById(R.id.pull_to_refresh_header_progressbar);
			mHint = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
			mTime = (TextView) findViewById(R.id.pull_to_refresh_header_time);
			// Sets the first arrow, spinner and hint visibility; mState stays NONE only until this
			// line.
			setState(State.RESET);
		}

		@Override
		public void setState(State state) {
			mState = state;
			// The arrow and the progress bar swap places, and only REFRESHING shows the spinner.
			mArrow.setVisibility(state == State.REFRESHING ? View.INVISIBLE : View.VISIBLE);
			mProgressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.INVISIBLE);
			if (state == State.REFRESHING) {
				mHint.setText(R.string.load_ing);
			} else if (state == State.RELEASE_TO_REFRESH) {
				mHint.setText("松开刷新");
			} else {
				mHint.setText("下拉刷新");
			}
		}

		@Override
		public State getState() {
			return mState;
		}

		@Override
		public void onPull(float scale) {
			// Turns the arrow from 0 to 180 degrees as the pull goes from none to full height and
			// caps it there; a scale of 0.5 gives 90 degrees.
			mArrow.setRotation(Math.min(scale, 1f) * 180);
		}

		@Override
		public int getContentSize() {
			// Before the first layout the content's height is 0, so it is measured without limits
			// to get its natural height instead.
			if (mContent.getHeight() > 0) {
				return mContent.getHeight();
			}
			mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			return mContent.getMeasuredHeight();
		}
	}
}
