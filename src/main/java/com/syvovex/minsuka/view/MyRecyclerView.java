/*
 * Watches every scroll and tells the registered listener the view now at child index 0, with its
 * adapter position, whenever a different view takes that slot.
 */
package com.syvovex.minsuka.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚动时把第一个可见的条目告诉 OnItemScrollChangeListener
 */
public class MyRecyclerView extends RecyclerView {

	private View mCurrentView;
	private OnItemScrollChangeListener mItemScrollChangeListener;

	public interface OnItemScrollChangeListener {
		void onChange(View view, int position);
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				View newView = getChildAt(0);
				// Only a change of view calls back, so scrolling within one row stays silent.
				// While no listener is set, mCurrentView is not updated either.
				if (mItemScrollChangeListener != null && newView != null && newView != mCurrentView) {
					mCurrentView = newView;
					// getChildAdapterPosition returns NO_POSITION (-1) when the view's adapter
					// position is not known.
					mItemScrollChangeListener.onChange(mCurrentView, getChildAdapterPosition(mCurrentView));
				}
			}
		});
	}

	public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
		this.mItemScrollChangeListener = listener;
	}
}
