/*
 * Runs a ViewPager as the home banner over a list of image URLs. A Handler task moves one page
 * forward every ROLL_TIME milliseconds and wraps from the last page to the first. Every page
 * change, from a swipe or from the timer, calls showPage, which puts that page's title in tv_title
 * and marks the matching dot as focused. setImageUrlList builds the adapter, startAutoScroll
 * starts the timer, and detaching the view from its window removes the task.
 */
package com.syvovex.minsuka.home.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovex.minsuka.R;
import com.syvovex.minsuka.util.Utils;

import java.util.ArrayList;

/**
 * 首页顶部的轮播图：自动翻页，标题和小点跟着当前页走，点击回调 OnPageClick
 */
public class RollViewPager extends ViewPager {

	/** 自动翻页的间隔 */
	private static final int ROLL_TIME = 4000;

	private Context context;
	private ArrayList<View> dotList;
	private OnPageClick onPageClick;

	private ArrayList<String> titleList;
	private TextView tv_title;
	/**
	 * Starts empty, so the adapter and the roll task both see 0 pages before any URLs are set.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();

	/**
	 * Bound to the looper of the thread that constructs the view, so the roll task and its
	 * setCurrentItem calls run on that thread.
	 */
	private Handler handler = new Handler();
	private Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			// With 0 or 1 pages nothing moves, but the task still reposts itself below. With 3
			// pages at index 2, the next page is (2 + 1) % 3 = 0, so the banner wraps to the first
			// page.
			if (imageUrlList.size() > 1) {
				setCurrentItem((getCurrentItem() + 1) % imageUrlList.size());
			}
			handler.postDelayed(this, ROLL_TIME);
		}
	};

	public interface OnPageClick {
		void onPageClick(int position);
	}

	public RollViewPager(Context context, ArrayList<View> dotList, OnPageClick onPageClick) {
		super(context);
		this.context = context;
		this.dotList = dotList;
		this.onPageClick = onPageClick;

		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	public void setTitleList(ArrayList<String> titleList, TextView tv_title) {
		this.titleList = titleList;
		this.tv_title = tv_title;
		// onPageSelected does not fire for the page already shown, so the current page's title and
		// dot are refreshed here directly.
		showPage(getCurrentItem());
	}

	public void setImageUrlList(ArrayList<String> imageUrlList) {
		this.imageUrlList = imageUrlList;
		// A new adapter is created on each call, so getCount follows the newly set list.
		setAdapter(new RollAdapter());
	}

	public void startAutoScroll() {
		// Removing the task first keeps repeated calls from queuing several copies, which would
		// make the pages turn faster.
		handler.removeCallbacks(rollTask);
		handler.postDelayed(rollTask, ROLL_TIME);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting task so it no longer runs once the view is off screen.
		handler.removeCallbacks(rollTask);
		super.onDetachedFromWindow();
	}

	/**
	 * 显示第 position 页的标题，并把对应的小点设为选中
	 */
	private void showPage(int position) {
		// Titles are optional and may be fewer than pages. tv_title is set together with
		// titleList, so it is present whenever this branch runs.
		if (titleList != null && position < titleList.size()) {
			tv_title.setText(titleList.get(position));
		}
		// If the position is past the end of dotList, no dot is marked as focused.
		for (int i = 0; i < dotList.size(); i++) {
			dotList.get(i).setBackgroundResource(
					i == position ? R.drawable.msinfo_dot_focus : R.drawable.msinfo_dot_normal);
		}
	}

	private class RollAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The inflated page view is itself the key object returned from instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(context).inflate(R.layout.pager_msinfo_rollview_item, container, false);
			ImageView image = (ImageView) view.findViewById(R.id.image);
			Utils.setHomeUrlImage(image, imageUrlList.get(position));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured when the page is built. onPageClick comes from the
					// constructor and must not be null, or a tap on a page throws.
					onPageClick.onPageClick(position);
				}
			});
			// A PagerAdapter must add the view to the container itself, and destroyItem removes it
			// again.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
